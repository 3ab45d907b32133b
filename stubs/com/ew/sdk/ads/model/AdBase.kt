// Stand-in for the ad SDK's ad description (see SDKAgent).
package com.ew.sdk.ads.model

class AdBase(val type: String, val name: String, val adId: String)
