package com.cyvitor.common

import androidx.room.Embedded
import androidx.room.Relation

/*
        **Embedded**

        Для случаев, когда вы хотите использовать объект Kotlin в качестве набора столбцов в таблице,
        вы можете вставить этот объект и затем внутренние поля сущности этого объекта как отдельные столбцы.
        (List and Set column values are also not supported).
 */

data class WordWithLoc (
    @Embedded
    val owner: Word,
    @Relation(entityColumn="name",
              parentColumn ="suggest_text_1"
    )
    val wlocs: List<loc>
         )
