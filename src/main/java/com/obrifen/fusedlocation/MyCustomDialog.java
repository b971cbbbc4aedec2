package com.obrifen.fusedlocation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Fares dialog: takes a per-kilometre rate and an initial charge and reports both to its
 * CostSetListener. A field left empty is refused and the dialog stays open.
 */
public class MyCustomDialog extends DialogFragment {
	private CostSetListener listener = null;

	public void setListener(CostSetListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Fares");
		final View view = inflater.inflate(R.layout.cost_dialog, container, false);
		final EditText perkilo = (EditText) view.findViewById(R.id.editText_perkilo);
		final EditText initial = (EditText) view.findViewById(R.id.editText_initial);
		view.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double perkiloCost, initialCost;
				try {
					perkiloCost = Double.parseDouble(perkilo.getText().toString());
					initialCost = Double.parseDouble(initial.getText().toString());
				} catch (NumberFormatException e) {
					AppSingleTon.showToast("Enter both fares.");
					return;
				}
				listener.onCostSet(perkiloCost, initialCost);
				dismiss();
			}
		});
		return view;
	}
}
