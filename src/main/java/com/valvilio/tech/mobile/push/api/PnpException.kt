package com.valvilio.tech.mobile.push.api

/**
 * An error answer of the push server: its error code and description. The message puts the
 * description first, "description,code", which PushManagerImpl splits to spot an invalid token.
 */
class PnpException(val error: String, val errorDescription: String) : Exception("$errorDescription,$error")
