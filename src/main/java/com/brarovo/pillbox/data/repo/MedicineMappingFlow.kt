package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.MedicineEntity
import com.brarovo.pillbox.domain.Medicine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedicineMappingFlow(private val upstream: Flow<List<MedicineEntity>>) :
    Flow<List<Medicine>> {

    /**
     * Nothing is cached. Every collector triggers its own upstream collection and mapping.
     */
    override suspend fun collect(collector: FlowCollector<List<Medicine>>) {
        upstream.collect(MedicineMappingCollector(collector))
    }
}
