package com.telteno.ucf.app

import org.koin.core.module.Module
import org.koin.dsl.module

/** The program's classes, one module an area. */
val appModules: List<Module> = listOf(
    module { },
)
