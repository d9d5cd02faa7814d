/*
 * Shows location and language spinners set to the saved choices and writes the user's changes to
 * shared preferences. A new location is saved and then reported through the host's Validsettings.
 * A new language is saved and then the host activity restarts with its own intent. Per-spinner
 * counters skip the first selection event that setting up the spinner produces, so only user
 * changes are saved.
 */
package com.obvero.tandt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

public class SettingFragment extends Fragment {

	/**
	 * Assigned from the host activity cast to MainActivity, so hosting this fragment elsewhere
	 * throws ClassCastException.
	 */
	public SettingCallBack callback = null;
	private int iniCountLocSpinner = 0;
	private int iniCountLanSpinner = 0;
	private Spinner locSelector;
	private Spinner lanSelector;
	/**
	 * Static, so the ids are shared by every instance; loadPrefs overwrites them each time a view
	 * is created.
	 */
	public static String locationId = "1";
	public static String languageId = "en";
	private SharedPreferences sp;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// The context comes from container, and loadPrefs needs sp set before it runs.
		sp = container.getContext().getSharedPreferences(
				Constant.prefFileName, Context.MODE_PRIVATE);
		
		callback = (MainActivity) getActivity();
		// a new view's spinners make their own initial selections
		iniCountLocSpinner = 0;
		iniCountLanSpinner = 0;
		
        // Inflate the layout for this fragment
        View fragView = inflater.inflate(R.layout.fragment_setting, container, false);
		
        try {
        	
        	Context context = container.getContext();
        	
        	loadPrefs();
        	
        	sp = context.getSharedPreferences(
    				Constant.prefFileName, Context.MODE_PRIVATE);
    		
        	// set up location spinner listener
			locSelector =(Spinner)fragView.findViewById(R.id.locselector);
			locSelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
		               
		               // Child 0 is the view showing the chosen item; it can be null before
		               // layout, hence the check.
		               TextView selectedText = (TextView)parent.getChildAt(0);
		               if (selectedText != null)
		               	selectedText.setTextSize(20);
					
					// skip the initial selection made when the spinner is set up
					if (iniCountLocSpinner > 0 ){
						// pos indexes Constant.locIds, so the spinner's entries must be listed in
						// that array's order.
						locationId = Constant.locIds[pos];
						SharedPreferences.Editor spEditor = sp.edit();
						spEditor.putString(Constant.PREFS_LOCATION, locationId);
						spEditor.commit();
						// Called after commit, so the new location is already stored when the host
						// is told.
						callback.Validsettings();
					}
					
					iniCountLocSpinner++;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// set up language spinner listener
			lanSelector =(Spinner)fragView.findViewById(R.id.lanselector);
			lanSelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					
					TextView selectedText = (TextView)parent.getChildAt(0);
					if (selectedText != null)
		               	selectedText.setTextSize(20);
		               
		            // restart the activity so the new language is applied
					if (iniCountLanSpinner > 0){
						// pos indexes Constant.languageIds, so the entries must follow that
						// array's order.
						languageId = Constant.languageIds[pos];
						SharedPreferences.Editor spEditor = sp.edit();
						spEditor.putString(Constant.PREFS_LANGUAGE, languageId);
						spEditor.commit();
						// The host restarts with the same intent it was launched with.
						Intent intent = getActivity().getIntent();
						getActivity().finish();
						startActivity(intent);
						
					}
					iniCountLanSpinner++;
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The selections made here are the setup events the counters skip.
			loadSpinnerSelection();
        } catch (Exception e) {
			e.printStackTrace();
		}
        return fragView;
    }

	private void loadPrefs(){
    	locationId = sp.getString(Constant.PREFS_LOCATION, "1");
    	languageId = sp.getString(Constant.PREFS_LANGUAGE, "en");
    }
	
	private void loadSpinnerSelection(){
		// Each saved id is turned into its position in the matching array.
		locSelector.setSelection(Arrays.asList(Constant.locIds).
				indexOf(locationId));
		lanSelector.setSelection(Arrays.asList(Constant.languageIds).
				indexOf(languageId));
	}
}
