package de.dranovia.zeta.nativetestdriver

var empty: Boolean = false
  /**
   * Readable from anywhere, but only code in this file can assign it.
   */
  private set
