package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.MedicineEntity
import com.brarovo.pillbox.domain.Medicine

import kotlinx.coroutines.flow.FlowCollector

class MedicineMappingCollector(private val collector: FlowCollector<List<Medicine>>) :
    FlowCollector<List<MedicineEntity>> {

    /**
     * Each emitted entity list becomes a same-order list of medicines. Empty stays empty.
     */
    override suspend fun emit(value: List<MedicineEntity>) =
        collector.emit(value.map { it.toDomain() })
}
