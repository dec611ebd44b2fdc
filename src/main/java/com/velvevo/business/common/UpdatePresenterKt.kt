/*
 * Holds the preference key under which the registration protocol is stored.
 */
package com.velvevo.business.common

const val SP_REGISTRATION_PROTOCOL = "registrationProtocol"
