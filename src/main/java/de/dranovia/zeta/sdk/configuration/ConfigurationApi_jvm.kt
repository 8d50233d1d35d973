package de.dranovia.zeta.sdk.configuration

// A missing resource yields the text "null".
actual fun loadResource(fileName: String): String = object {}.javaClass.getResource("/$fileName")?.readText().toString()
