// Stand-in for the in-app billing helper's Inventory: the owned purchases, by sku.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	/**
	 * There is only this map, without the real Inventory's getPurchase, hasPurchase and sku
	 * details.
	 */
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
}
