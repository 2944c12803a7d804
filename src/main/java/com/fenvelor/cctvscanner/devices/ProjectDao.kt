/*
 * Room data access for the projects table. observeAll and search return Flows of newest-first
 * lists that emit again when the table changes. The suspend methods read, insert-or-replace,
 * update and delete single entities matched by primary key.
 */
package com.fenvelor.cctvscanner.devices

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ProjectDao {
    @Query("SELECT * FROM projects ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<ProjectEntity>>

    /**
     * The same :query value is matched against all four columns exactly as passed, so callers must
     * add % wildcards themselves to get substring matches.
     */
    @Query("""
        SELECT * FROM projects 
        WHERE name LIKE :query 
        OR customer LIKE :query 
        OR location LIKE :query 
        OR siteId LIKE :query 
        ORDER BY createdAt DESC
    """)
    fun search(query: String): Flow<List<ProjectEntity>>

    @Query("SELECT * FROM projects WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ProjectEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(project: ProjectEntity): Long

    @Update
    suspend fun update(project: ProjectEntity)

    @Delete
    suspend fun delete(project: ProjectEntity)
}
