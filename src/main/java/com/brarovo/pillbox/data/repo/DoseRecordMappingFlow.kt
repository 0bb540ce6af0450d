package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.DoseRecordEntity
import com.brarovo.pillbox.domain.DoseRecord

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoseRecordMappingFlow(private val upstream: Flow<List<DoseRecordEntity>>) :
    Flow<List<DoseRecord>> {

    /**
     * Each collect call wraps the given collector anew and collects upstream again, so mapping
     * runs per collector.
     */
    override suspend fun collect(collector: FlowCollector<List<DoseRecord>>) {
        upstream.collect(DoseRecordMappingCollector(collector))
    }
}
