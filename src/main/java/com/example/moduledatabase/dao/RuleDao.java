package com.example.moduledatabase.dao;

import android.content.Context;

import app.rules.RuleAllowStore;

/**
 * The allowed ad rules (ruleallow table) as read by the subscription screen; kept by
 * RuleAllowStore.
 */
public class RuleDao extends RuleAllowStore {

    public RuleDao(Context context) {
        super(context);
    }
}
