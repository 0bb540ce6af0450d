package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.CareProfileEntity
import com.brarovo.pillbox.domain.CareProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CareProfileMappingFlow(private val upstream: Flow<List<CareProfileEntity>>) :
    Flow<List<CareProfile>> {

    /**
     * Upstream is collected once per downstream collector, with a fresh mapping wrapper each time.
     */
    override suspend fun collect(collector: FlowCollector<List<CareProfile>>) {
        upstream.collect(CareProfileMappingCollector(collector))
    }
}
