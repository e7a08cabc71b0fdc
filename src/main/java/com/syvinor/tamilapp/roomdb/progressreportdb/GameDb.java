/*
 * Room entity holding one row per game id, with a list of strings kept in a single column through
 * StringListConverter. Callers build it with the copying constructor or the no-arg one, grow the
 * list with addGameList, and save it through the game methods of ProgressReportDao.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.syvinor.tamilapp.roomdb.StringListConverter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@Entity
public class GameDb {
    @NonNull
    @PrimaryKey
    private String gameId;
    @TypeConverters(StringListConverter.class)
    private ArrayList<String> mGameList;

    public GameDb() {
        mGameList = new ArrayList<String>();
    }

    /**
     * gameList is copied, so later changes to it do not reach this object. A null list throws
     * NullPointerException.
     */
    public GameDb(@NotNull String gameId, ArrayList<String> gameList) {
        mGameList = new ArrayList<String>();
        this.gameId = gameId;
        this.mGameList.addAll(gameList);
    }

    /**
     * Appends only when no equal string is present, so repeated calls keep one copy; the check is
     * a linear scan of the list.
     */
    public void addGameList(String  entry)
    {
        if(!this.mGameList.contains(entry))
            this.mGameList.add(entry);
    }

    String getGameId() {
        return gameId;
    }

    /**
     * Returns the held list itself, so edits made through it change this object.
     */
    public ArrayList<String> getGameList() {
        return mGameList;
    }

    void setGameId(@NotNull String gameId) {
        this.gameId = gameId;
    }

    /**
     * Stores the given list by reference, unlike the constructor, which copies.
     */
    public void setGameList(ArrayList<String> gameList) {
        this.mGameList = gameList;
    }

}
