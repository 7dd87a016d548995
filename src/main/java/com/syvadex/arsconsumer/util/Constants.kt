/*
 * Shared constants for the app: the intent extra key LaunchActivity uses to pass the start address
 * to the web view, legal and info page addresses, request codes, and query-string fragments for
 * fetching claim documents.
 */
package com.syvadex.arsconsumer.util

object Constants {
    const val EXTRA_CONSUMER_WEB_URL = "EXTRA_CONSUMER_WEB_URL"
    const val PRIVACY_URL = "https://www.tac-portal.example/tac/privacy"
    const val ACCESSIBLITY_URL = "https://tac-portal.example/tac/accessibility"
    const val SMS = "https://tac-portal.example/tac/sms"
    const val REQUEST_CHECK_SETTINGS = 1
    const val LOCATION_PERMISSION_REQUEST_CODE = 111
    const val CLAIMS_DOCUMENT_CONTENT = "document/retrieve?contentId"
    const val CLAIMS_DOCUMENT_UDP = "response-content-type"
    const val CLAIMS_DOCUMENT_EDMS = "document/retrieve/edms?contentId"
    const val CLAIMS_DOCUMENT_ESTIMATE = "api/Estimate?documentId"
    const val INFO_WE_COLLECT_URL = "https://tac-portal.example/tac/rtcali#info-we-collect"

}
