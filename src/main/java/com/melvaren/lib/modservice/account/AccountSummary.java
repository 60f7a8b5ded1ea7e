/*
 * Mutable holder for an income total, an expense total and the account transactions that make them
 * up.
 */
package com.melvaren.lib.modservice.account;

import com.melvaren.lib.modcore.model.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

public class AccountSummary {

    public double income = 0;

    public double expense = 0;

    public List<AccountTransaction> transactions = new ArrayList<>();
}
