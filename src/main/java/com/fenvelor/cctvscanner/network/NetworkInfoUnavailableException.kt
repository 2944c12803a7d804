/*
 * An Exception subclass whose only state is the message passed in.
 */
package com.fenvelor.cctvscanner.network

class NetworkInfoUnavailableException(message: String) : Exception(message)
