/*
 * Reads each table of the Room database for callers running in coroutines. Every public getter
 * takes its DAO from the shared database and runs the query on the IO dispatcher through this
 * object's own scope. It then waits for the query and returns the list that the IO block stored in
 * a field. setContext must run before any getter, because the context is lateinit.
 */
package com.cyvitor.common

import android.content.Context

import androidx.sqlite.db.SupportSQLiteQuery

import global.Common

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Loads the lists of the Room database on the IO dispatcher.
 */
class DbGetData {

    private var job: Job = Job()
    /**
     * Queries run as children of job in this scope, so they belong to this object rather than to
     * the coroutine that awaits them.
     */
    private  var scope =  CoroutineScope(Dispatchers.Main + job)

    /**
     * Wraps a blocking DAO call in async on Dispatchers.IO so the Room query runs off the main
     * thread.
     */
    private fun <T> CoroutineScope.asyncIO(ioFun: () -> T): Deferred<T> =
        async(Dispatchers.IO) { ioFun() }

    //get global context of application
    private lateinit var context: Context

    /**
     * Must be called before any getter, or reading the lateinit context throws
     * UninitializedPropertyAccessException.
     */
    fun setContext(con:Context){
        context = con
    }

    private lateinit var pcDao: PCDao
    private  var pclist:List<PC> = listOf()

    suspend fun getPCList(): List<PC> {

        pcDao =  DictionaryRoomDb.getDatabase(context).pcDao()

        // awaitAll on a one-element list suspends until the IO block has assigned pclist, so the
        // return below sees the new list; if the query throws, the exception is rethrown here.
        listOf(scope.asyncIO { processPCDB() }).awaitAll()

        return pclist
    }

    private fun processPCDB() {

        pclist = getPCs()

    }

    private fun getPCs(): List<PC> {

       return  pcDao.getAllPCsL()


    }

    private lateinit var SDao: SoundDao
    private  var slist:List<sounds> = listOf()

    suspend fun getSoundsList(): List<sounds> {

        SDao =  DictionaryRoomDb.getDatabase(context).soundDao()

        listOf(scope.asyncIO { processSoundsDB() }).awaitAll()

        return slist
    }

    private fun processSoundsDB() {

        slist = getSounds()

    }

    private fun getSounds(): List<sounds> {

        // A null result from the DAO becomes an empty list, so callers never receive null.
        return  SDao.getSounds() ?: listOf()


    }

    ///morepics
    private lateinit var MPDao: MorePicsDao
    private  var mplist:List<morepics> = listOf()

    suspend fun getMPList(): List<morepics> {

        MPDao =  DictionaryRoomDb.getDatabase(context).morepicsDao()

        listOf(scope.asyncIO { processMorepicsDB() }).awaitAll()

        return mplist
    }

    private fun processMorepicsDB() {

        mplist = getMorePics()

    }

    private fun getMorePics(): List<morepics> {

        return  MPDao.getMorePics()


    }

    //// city get
    private lateinit var ctyDao: CtyDao
    private  var ctyList:List<cty> = listOf()

    suspend fun getCtyList(): List<cty> {

        ctyDao =  DictionaryRoomDb.getDatabase(context).ctyDao()

        listOf(scope.asyncIO { processCtyDB() }).awaitAll()

        return ctyList
    }

    private fun processCtyDB() {

        ctyList = getCtys()

    }

    private fun getCtys(): List<cty> {

        return  ctyDao.getCtys()


    }

    //// WORDS get
    private lateinit var WDao: WordDao
    private  var wList:List<Word> = listOf()

    /**
     * The caller supplies the whole query, so this one path serves any word search.
     */
    suspend fun getWList(query: SupportSQLiteQuery): List<Word> {

        WDao =  DictionaryRoomDb.getDatabase(context).wordDao()

        listOf(scope.asyncIO { processWordDB(query) }).awaitAll()

        return wList
    }

    private fun processWordDB(query: SupportSQLiteQuery) {

        wList = getWords(query)

    }

    private fun getWords(query: SupportSQLiteQuery): List<Word> {

        return  WDao.getWords(query)


    }

    //// WORDS Locations get
    private lateinit var LDao: WLocDao
    private  var lList:List<loc> = listOf()

    suspend fun getWLList(): List<loc> {

        LDao =  DictionaryRoomDb.getDatabase(context).wordLDao()

        listOf(scope.asyncIO { getWlALL() }).awaitAll()

        return lList
    }

    private fun getWlALL() {

        // Common.reg is read on the IO thread at query time and passed to the DAO.
        lList = LDao.getWLAll(Common.reg)

    }

}
