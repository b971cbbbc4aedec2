/*
 * Callback that delivers a per-kilometre rate and an initial charge.
 */
package com.obrifen.fusedlocation;

public interface CostSetListener {
	public void onCostSet(double perkilo, double initial);
}
