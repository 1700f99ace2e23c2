package com.cyvitor.common

import com.sbstrm.appirater.Appirater_Multi_Market

/**
 * Uses RatingButtonListener unchanged; it adds no members of its own.
 */
class OnCreateMainRatingButtonListener : Appirater_Multi_Market.RatingButtonListener()
