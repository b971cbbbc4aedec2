package com.obrifen.fusedlocation;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address suggestions for the address box: each typed text is geocoded with the same request as
 * AppActivity.findAddress, and the answer's formatted addresses become the list.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	public AutoCompleteAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}

			// Runs on the main thread, so the request's handler answers there too.
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (constraint != null) {
					fetchAddresses(constraint.toString());
				}
			}
		};
	}

	private void fetchAddresses(String address) {
		RequestParams params = new RequestParams();
		params.put("address", address);
		params.put("sensor", "true");
		AppSingleTon.HTTP_CLIENT.get("http://maps.googleapis.com/maps/api/geocode/json?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						clear();
						try {
							JSONArray results = new JSONObject(response).optJSONArray("results");
							for (int i = 0; results != null && i < results.length(); i++) {
								add(results.getJSONObject(i).getString("formatted_address"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String content) {
						clear();
					}
				});
	}
}
