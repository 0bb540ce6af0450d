package com.brarovo.pillbox.data.repo

import com.brarovo.pillbox.data.db.CareProfileEntity
import com.brarovo.pillbox.domain.CareProfile

import kotlinx.coroutines.flow.FlowCollector

class CareProfileMappingCollector(
    private val collector: FlowCollector<List<CareProfile>>,
) : FlowCollector<List<CareProfileEntity>> {

    override suspend fun emit(value: List<CareProfileEntity>) =
        collector.emit(value.map { it.toDomain() })
}
