package com.obrifen.fusedlocation;

/**
 * Shared preferences holder created by AppSingleTon; no screen stores a preference yet.
 */
public class SaveEditPreference {
}
