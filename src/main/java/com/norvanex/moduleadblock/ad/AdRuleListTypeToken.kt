package com.norvanex.moduleadblock.ad

import com.google.gson.reflect.TypeToken
import com.norvanex.modulebase.beans.AdRuleBeans

import java.util.ArrayList

/** Gson type token for a list of AdRuleBeans. */
class AdRuleListTypeToken internal constructor() : TypeToken<ArrayList<AdRuleBeans>>()
