package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.DoseRecordEntity
import com.brarovo.pillbox.domain.DoseRecord

import kotlinx.coroutines.flow.FlowCollector

class DoseRecordMappingCollector(
    private val collector: FlowCollector<List<DoseRecord>>,
) : FlowCollector<List<DoseRecordEntity>> {

    /**
     * Maps each entity list, in order, to domain records. An empty list is forwarded empty.
     */
    override suspend fun emit(value: List<DoseRecordEntity>) =
        collector.emit(value.map { it.toDomain() })
}
