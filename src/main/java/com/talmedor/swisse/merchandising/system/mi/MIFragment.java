/*
 * Shows the merchandise-check records of the selected store in a list and lets the user add, edit
 * and bulk-complete them through dialogs. loadMITasks reads the records for the current user and
 * store off the UI thread into mProcessingDatas, and updateMIList swaps them into mMIChecks, which
 * the inner adapter reads row by row. Saving a dialog or confirming finish-all puts records in
 * mPendingDataQueue, and a handler post one second later saves and uploads every queued record,
 * clears the queue and reloads the list. Photo capture is handed to a host listener, which returns
 * the bytes through photoDidCapture.
 */
package com.talmedor.swisse.merchandising.system.mi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Overrides filterDataWithKeyword, requestToFinishAllTasks and hideKeyboard from TaskFragment, and
 * reports finished loads through the inherited mTaskFragmentListener, which may be null.
 */
public class MIFragment extends TaskFragment {
	private final static String DEBUG_TAG = "MIFragment";
	private Context mContext;
	
	private LinearLayout mMIListView;
	
	/**
	 * Supplied by the host through setCapturePictureListener; the photo buttons in the add and
	 * edit dialogs check it for null before asking for a capture.
	 */
	private CellCapturePictureListener mCapturePictureListener;
	
	
	
	// data waiting to be saved and uploaded to the server
	private ArrayList<MICheckData> mPendingDataQueue;
	/**
	 * Created on the UI thread in onCreateView, so every runnable posted to it, including the
	 * delayed submits, runs on the UI thread.
	 */
	private Handler mPendingQueueHandler;
	private Runnable mPendingQueueRunnable;
	/**
	 * Rows the list shows right now; updateMIList replaces the reference, and the adapter reads it
	 * on each call.
	 */
	private ArrayList<MICheckData> mMIChecks = new ArrayList<MICheckData>();
	/**
	 * Full record list from the last load; keyword filtering and finish-all both read from it
	 * rather than from the filtered rows.
	 */
	private ArrayList<MICheckData> mProcessingDatas = new ArrayList<MICheckData>();
	private MICheckListAdapter mMICheckListAdapter;
	private ListView mMICheckListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mi, container, false);
		mContext = getActivity();


		mMICheckListView = (ListView) rootView.findViewById(R.id.milin);
		mMICheckListAdapter = new MICheckListAdapter(mContext);
		mMICheckListView.setAdapter(mMICheckListAdapter);
		mMICheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mMIChecks directly because the adapter serves rows from the same
				// list.
				editMICheck(mMIChecks.get(position));
			}

			
		});
		
		mMIListView = (LinearLayout) rootView.findViewById(R.id.mi_list);
		mPendingDataQueue = new ArrayList<MICheckData>();
		mPendingQueueHandler = new Handler();
		// Kept as a field so requestToFinishAllTasks can cancel its pending posts with
		// removeCallbacks, which matches by object identity.
		mPendingQueueRunnable = new Runnable() {
			@Override
			public void run() {
				submitQueueDatas();
			}
		};
		Button addButton = (Button) rootView.findViewById(R.id.addmibtn);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				addMICheck();
			}
		});
		return rootView;
	
	}

	
	/**
	 * The lifecycle callbacks below only log and defer to the superclass, except onStart, which
	 * also reloads.
	 */
	@Override
	public void onPause() {
		Log.d(DEBUG_TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.d(DEBUG_TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		Log.d(DEBUG_TAG, "onStart");
		super.onStart();
		// Loading on every start means coming back to the fragment refreshes the list from
		// DataManager.
		loadMITasks(); 
	}
	
	@Override
	public void onStop() {
		Log.d(DEBUG_TAG, "onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.d(DEBUG_TAG, "onDestroy");
		super.onDestroy();
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	public CellCapturePictureListener getCapturePictureListener() {
		return mCapturePictureListener;
	}
	public void setCapturePictureListener(CellCapturePictureListener mCapturePictureListener) {
		this.mCapturePictureListener = mCapturePictureListener;
	}

	
	/**
	 * Shows a HUD keyed "mi_check_list_data", reads records in the background and then, on the UI
	 * thread, installs them as the list source. A null result, as when no store is selected, hides
	 * the HUD and leaves the list and the listener untouched.
	 */
	public void loadMITasks() {
		new AsyncTask<Void, Void, ArrayList<MICheckData>>() {
			@Override
			protected void onPreExecute() {
				AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "mi_check_list_data");
				super.onPreExecute();
			}
			@Override
			protected ArrayList<MICheckData> doInBackground(Void... params) {
				// Runs off the UI thread, so it only reads from AppManager and DataManager and
				// touches no views.
				StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
				if (store == null) {
					return null;
				}
				int userId = AppManager.getInstance(mContext).getUserId();
				String channelCode = store.getChannelCode();
				String storeCode = store.getStoreCode();
				ArrayList<MICheckData> miChecks = DataManager.getInstance(mContext).getAllMICheckDatas(userId, channelCode, storeCode);
				return miChecks;
			}
			
			// The HUD is dismissed by its key here as well, since onPostExecute does not run for a
			// cancelled task.
			@Override
			protected void onCancelled() {
				AppManager.hideProgressHud("mi_check_list_data");
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(ArrayList<MICheckData> miChecks) {
				AppManager.hideProgressHud("mi_check_list_data");
				if (miChecks == null) {
					return;
				}
				for (MICheckData miCheck : miChecks) {
					Log.i(DEBUG_TAG, miCheck.toString());
				}
				// Assigned before updateWithDatas so the filter that follows works over the fresh
				// list.
				mProcessingDatas = miChecks;
				
				updateWithDatas(miChecks);
				if (mTaskFragmentListener!=null) {
					mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
				}
			}
		}.execute();
	}


	/**
	 * Shows the given list, then reruns the filter with an empty keyword over mProcessingDatas.
	 * The rows left on screen are the ones isMatchKeyword accepts for that keyword.
	 */
	public void updateWithDatas(ArrayList<MICheckData> miChecks) {
		

		updateMIList(miChecks);

		filterDataWithKeyword("");
	}
	@Override
	public void filterDataWithKeyword(String keyword){
		ArrayList<MICheckData> miChecks = new ArrayList<MICheckData>();
		for (MICheckData miCheck : mProcessingDatas) {
			if (miCheck.isMatchKeyword(keyword)) {
				miChecks.add(miCheck);
			}
		}
		updateMIList(miChecks);
	}

	private void submitQueueDatas() {
		
		// Works on a snapshot copy, so the loop does not iterate the same list that clear empties
		// afterwards.
		ArrayList<MICheckData> dataQueue = new ArrayList<MICheckData>(mPendingDataQueue);
		
		for (MICheckData miCheck : dataQueue) {
            AppManager.getInstance(mContext).saveAndUploadMICheckData(miCheck);
        
		}
		// Reload tasks after submitting, unless the fragment has left its activity meanwhile
		if (isAdded()) {
			loadMITasks();
		}
		// Cleared after the reload starts. loadMITasks is asynchronous and its result arrives in a
		// later UI-thread turn, so the queue is already empty by then.
		mPendingDataQueue.clear();
	
		
	}


	@Override
	public void requestToFinishAllTasks() {
	
		// In preview mode it returns at once, so nothing is confirmed or queued.
		if (AppManager.getInstance(mContext).isPreview()) {
			return;
		}
		Log.d(DEBUG_TAG, "requestToFinishAllTasks");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.COMMON_FONFIRM_PROCEED)
				.setPositiveButton(R.string.COMMON_CONFIRM,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected void onPreExecute() {
										AppManager.showProgressHud(mContext, getString(R.string.LOADING), true,
												false, null, true, "finish_all");
										super.onPreExecute();
									}

									@Override
									protected Void doInBackground(Void... params) {
										// Only posts of mPendingQueueRunnable are dropped. The
										// runnables posted by the save buttons and by
										// onPostExecute are separate objects and stay scheduled.
										mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
									

										// Every loaded record is queued. For one whose answer is
										// null or empty, remove drops the first equal entry, the
										// answer is set to "A" and the record goes back in. For
										// example, a record with a null answer goes in, comes out
										// and returns answered "A", while a record answered "B" is
										// queued once as it is. The records are shared with
										// mProcessingDatas, so the shown rows change too.
										for (MICheckData data : mProcessingDatas) {
											mPendingDataQueue.add(data);
											if (data.getAnswer() == null || data.getAnswer().isEmpty()) {
												if (mPendingDataQueue.contains(data)) {
													mPendingDataQueue.remove(data);
												}
											data.setAnswer("A");
											mPendingDataQueue.add(data);
								
												
											}
										}
										return null;
									}

									@Override
									protected void onCancelled() {
										AppManager.hideProgressHud("finish_all");
										super.onCancelled();
									}

									@Override
									protected void onPostExecute(Void result) {
										// With nothing queued the HUD is hidden now; otherwise it
										// stays up until the delayed submit hides it.
										if (mPendingDataQueue.size() <= 0) {
											AppManager.hideProgressHud("finish_all");
										}
										// After a one-second delay the queue is submitted and the
										// list reloaded. The handler was created on the UI thread,
										// so runOnUiThread runs its body directly. mContext is used
										// because getActivity() is null once the fragment has left.
										mPendingQueueHandler.postDelayed(new Runnable() {
											public void run() {
												((Activity) mContext).runOnUiThread(new Runnable() {
													public void run() {
														submitQueueDatas();
														AppManager.hideProgressHud("finish_all");
													}
												});
											}
										}, 1000);
									}
								}.execute();
							}
						}).setNegativeButton(R.string.COMMON_CANCEL, null);
		// Styling has to follow show(): the message view and the buttons exist only once the
		// dialog is built, and getButton returns null before that.
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setTextSize(AppManager.ALERT_DIALOG_MESSAGE_FONT_SIZE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
	}

	@Override
	public void hideKeyboard() {
		if (mTaskFragmentListener != null) {
			mTaskFragmentListener.onRequestToHideKeyboard();
		}
	}
	
	/**
	 * Hands the host a newly made, empty MICheckData together with the tapped view.
	 */
	private void requestPictureForNewMICheck(View view){
		MICheckData miCheck = new MICheckData();
		mCapturePictureListener.onRequestToCapturePicture((ImageView)view,miCheck);

	}
	
	
	/**
	 * Builds a bottom-anchored, full-width dialog for a new record, stamps its times and code when
	 * it opens, and queues the record when Save is pressed.
	 */
	private void addMICheck() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.addmidialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		wlp.gravity = Gravity.BOTTOM;
		// Clearing FLAG_DIM_BEHIND keeps the list behind the dialog at full brightness.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT; 		 
		 window.setAttributes(wlp);
		 final TextView startDateText = (TextView) dialog.findViewById(R.id.startdatetxt);
		 final TextView endDateText = (TextView) dialog.findViewById(R.id.enddatetxt);
		 Button saveButton = (Button) dialog.findViewById(R.id.savebtn);
		final ImageView captureImage = (ImageView) dialog.findViewById(R.id.capimg);
		final EditText detail = (EditText) dialog.findViewById(R.id.detailedit);
		final Spinner brand = (Spinner) dialog.findViewById(R.id.brandedit);
		final Spinner cat = (Spinner) dialog.findViewById(R.id.catedit);
		// The unpadded yyyy-M-d pattern matches the text the date listeners write, so the default
		// start date looks like a picked one; month 3 and day 7 show as -3-7.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String currentDateandTime = sdf.format(new Date());
		startDateText.setText(currentDateandTime);
		// Creation and last-update times are stamped when the dialog opens, not when Save is
		// pressed, and both get the same formatted instant.
		final MICheckData data = new MICheckData();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		data.setCreationTime(dateFormat.format(date));
		data.setLastUpdateTime(dateFormat.format(date));
		
	    StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
	    // No store is selected once the task page is leaving, as loadMITasks also allows for.
	    if (store == null) {
	    	// Returning here leaves the dialog built but never shown.
	    	return;
	    }
	    int userId = AppManager.getInstance(mContext).getUserId();
	    String channelCode = store.getChannelCode();
	    String storeCode = store.getStoreCode();
	    data.setchannel(channelCode);
	    data.setStore(storeCode);
	    data.setUserId(userId);
	   
	   
	    // HH is the 24-hour clock, so morning and afternoon stamps differ. The code is userId,
	    // storeCode and channelCode joined, then a 14-digit stamp. For example, userId 7, store "S1"
	    // and channel "C2" give "7S1C2" followed by ddMMyyyyHHmmss.
	    SimpleDateFormat micodeFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
	    String micodeTime = micodeFormat.format(new Date());
	    data.setmicode(""+userId+""+storeCode+""+channelCode+""+micodeTime+"");
		// Reads the form at click time, queues the record and dismisses at once, while the submit
		// runs a second later. endDateText starts empty, so an end date that was never picked is
		// saved as an empty string.
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				data.setStartDate(startDateText.getText().toString());
				data.setEndDate(endDateText.getText().toString());
				Log.i(DEBUG_TAG, detail.getText().toString());
				data.setdetail(detail.getText().toString());
				data.setbrand(brand.getSelectedItem().toString());
				data.setcat(cat.getSelectedItem().toString());
				mPendingDataQueue.add(data);
				
		// Hides the "finish_all" HUD after submitting, the same key requestToFinishAllTasks shows.
		mPendingQueueHandler.postDelayed(new Runnable() {
		    public void run() {
		    	((Activity) mContext).runOnUiThread(new Runnable() {
		    	     public void run() {
		    	    	 submitQueueDatas();
		    	    		AppManager.hideProgressHud("finish_all");
		    	     }});
		        
		    }
		}, 1000);
				dialog.dismiss();
			}
		});
		// Passes the record being built, so the photo is tied to the micode stamped above, which
		// photoDidCapture uses for the upload.
		captureImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCapturePictureListener != null) {
					mCapturePictureListener.onRequestToCapturePicture(captureImage,data);
				}
				
			}
		});
		final DatePickerDialog.OnDateSetListener onStartDateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	// monthOfYear is zero-based, hence the +1; monthOfYear 11 and dayOfMonth 3 give
            	// year-12-3.
            	startDateText.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
            }
        };
        final DatePickerDialog.OnDateSetListener onEndDateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	endDateText.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
            }
        };
        // Each tap makes a new picker that opens on today, not on the date already in the field.
        // The child fragment manager ties the picker to this fragment.
        startDateText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DatePickerFragment date = new DatePickerFragment();
				Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                date.setCallBack(onStartDateSet);
                date.show(getChildFragmentManager(), "Date Picker");
			}
		});
        endDateText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				 DatePickerFragment date = new DatePickerFragment();
				
				Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                date.setCallBack(onEndDateSet);
                date.show(getChildFragmentManager(), "Date Picker");
			}
		});
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog first appears, even
        // though detail is an EditText.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		
	}
	/**
	 * Opens the same form as addMICheck, prefilled from mic. Save queues a new MICheckData built from
	 * the form rather than mic.
	 */
	private void editMICheck(final MICheckData mic) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.addmidialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT; 		 
		 window.setAttributes(wlp);
		
		final EditText detail = (EditText) dialog.findViewById(R.id.detailedit);
		final Spinner brand = (Spinner) dialog.findViewById(R.id.brandedit);
		final Spinner cat = (Spinner) dialog.findViewById(R.id.catedit);
		 final TextView startDateText = (TextView) dialog.findViewById(R.id.startdatetxt);
		 final TextView endDateText = (TextView) dialog.findViewById(R.id.enddatetxt);
		 Button saveButton = (Button) dialog.findViewById(R.id.savebtn);
		final ImageView captureImage = (ImageView) dialog.findViewById(R.id.capimg);
		
	
		// Text fields are filled straight from mic. The spinners get their entries here from the
		// brandspin and catspin arrays, so a saved value can be found and selected.
		startDateText.setText(mic.getStartDate());
		endDateText.setText(mic.getEndDate());
		detail.setText(mic.getdetail());
		Log.i(DEBUG_TAG, String.valueOf(mic.getbrand()));
		String brandValue = mic.getbrand();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
		        R.array.brandspin, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brand.setAdapter(adapter);
		if(brandValue!=null)
		{
			// getPosition returns -1 when the saved brand is not among the array entries.
			int spinnerPosition = adapter.getPosition(brandValue);
			brand.setSelection(spinnerPosition);
		}
		String catValue = mic.getcat();
		ArrayAdapter<CharSequence> catAdapter = ArrayAdapter.createFromResource(mContext,
		        R.array.catspin, android.R.layout.simple_spinner_item);
		catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cat.setAdapter(catAdapter);
		if(catValue!=null)
		{
			int spinnerPosition = catAdapter.getPosition(catValue);
			cat.setSelection(spinnerPosition);
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Keeps mic's creation time and micode, so the new object carries the code of the
				// tapped row, and stamps a fresh last-update time. User, channel and store come
				// from the store selected now, not from mic, and the answer is not carried over.
				MICheckData data = new MICheckData();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = new Date();
				data.setCreationTime(mic.getCreationTime());
				data.setLastUpdateTime(dateFormat.format(date));
				data.setmicode(mic.getmicode());
			    StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
			    // With no store selected, Save returns before dismiss, so nothing is queued and
			    // the dialog stays open.
			    if (store == null) {
			    	return;
			    }
			    int userId = AppManager.getInstance(mContext).getUserId();
			    String channelCode = store.getChannelCode();
			    String storeCode = store.getStoreCode();
			    data.setchannel(channelCode);
			    data.setStore(storeCode);
			    data.setUserId(userId);
			   
			   
				data.setStartDate(startDateText.getText().toString());
				data.setEndDate(endDateText.getText().toString());
				data.setdetail(detail.getText().toString());
				data.setbrand(brand.getSelectedItem().toString());
				data.setcat(cat.getSelectedItem().toString());
				
					mPendingDataQueue.add(data);

			mPendingQueueHandler.postDelayed(new Runnable() {
			    public void run() {
			    	((Activity) mContext).runOnUiThread(new Runnable() {
			    	     public void run() {
			    	    	 submitQueueDatas();
			    	    		AppManager.hideProgressHud("finish_all");
			    	     }});
			        
			    }
			}, 1000);
				dialog.dismiss();
			}
		});
		captureImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if (mCapturePictureListener != null) {
				
					// The photo goes to mic itself, not to the object Save builds, so it is
					// uploaded under mic's micode, which Save copies.
					mCapturePictureListener.onRequestToCapturePicture(captureImage,mic);
				}
				
			}
		});
		final DatePickerDialog.OnDateSetListener onStartDateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	startDateText.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
            }
        };
        final DatePickerDialog.OnDateSetListener onEndDateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	endDateText.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
            }
        };
        startDateText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Like the add dialog, each picker opens on today rather than on the date already
				// shown.
				DatePickerFragment date = new DatePickerFragment();
				Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                date.setCallBack(onStartDateSet);
                date.show(getChildFragmentManager(), "Date Picker");
			}
		});
        endDateText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				 DatePickerFragment date = new DatePickerFragment();
				
				Calendar calender = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calender.get(Calendar.YEAR));
                args.putInt("month", calender.get(Calendar.MONTH));
                args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
                date.setArguments(args);
                date.setCallBack(onEndDateSet);
                date.show(getChildFragmentManager(), "Date Picker");
			}
		});
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		
	}

	
    /**
     * Implemented by the host. It receives the view to preview in and the record, the same pair
     * photoDidCapture takes back.
     */
    public interface CellCapturePictureListener {
        public void onRequestToCapturePicture(ImageView imageView, MICheckData data);
    }
    /**
     * Turns captured bytes into a bitmap, saves it internally and externally, shows a scaled
     * preview in view and uploads it. Null bytes hide the HUD and return without starting the task.
     */
    public void photoDidCapture(final byte[] data, final MICheckData mi,final ImageView view) {
    	
        Log.d(DEBUG_TAG, "photoDidCapture");
        
        // Null bytes still hide the "task_activity" HUD, so a failed capture does not leave it
        // showing.
        if (data == null) {
            AppManager.hideProgressHud("task_activity");
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
        	String photoName = null;

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Process captured bytes into bitmap
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);
                // prepareBitmap has already run, so a null view still decodes the bytes but then
                // skips saving and upload; the null result makes onPostExecute only hide the HUD.
                if (view == null) {
                	return null;
                }
                // photoName is a field of the task so onPostExecute can rebuild the same local
                // path for the upload.
                photoName = AppManager.getPhotoNameWithTaskData(mContext, mi);
                String savePath = AppManager.getPhotoLocalPath(mContext, photoName);

                AppManager.saveImageToPath(bitmap, savePath);
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);
                // The preview is read back, scaled, from the saved file instead of showing the
                // full bitmap.
                Bitmap previewImage = AppManager.getScaledImageFromInternal(savePath);
                return previewImage;
            }
            
            @Override
            protected void onPostExecute(Bitmap previewImage) {
            	if (previewImage != null) {
            		if (view!=null) {
	                    view.setImageBitmap(previewImage);
            		}
            		String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
            		// Save and upload the photo
            		AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, photoSavedPath, mi.getmicode(), null);
            	}
                AppManager.hideProgressHud("task_activity");
            }
            
        }.execute();
        
    }

	private void updateMIList(ArrayList<MICheckData> miChecks) {
		// The adapter reads mMIChecks directly, so swapping the reference and notifying is enough
		// to refresh the rows.
		mMIChecks = miChecks;
		Log.i(DEBUG_TAG, mMIChecks.size()+"s");
		mMICheckListAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds no list of its own: every call reads the outer mMIChecks, so it stays in step as long
	 * as notifyDataSetChanged follows each swap in updateMIList.
	 */
	public  class  MICheckListAdapter extends BaseAdapter {
        private Context mContext;
        
        public MICheckListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public MICheckData getItem(int position) {
        	return mMIChecks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id names a row slot, not a record, and can change
            // across reloads.
            return position;
        }

        @Override
        public int getCount() {
        	return mMIChecks.size(); 
        }

        @Override
        public View getView(final int position,View convertView, ViewGroup parent) {
        	MICheckCellView cellView = null;
        	// Recycled views are cast straight to MICheckCellView, since this adapter only ever
        	// creates that type.
        	if (convertView != null) {
        		cellView = (MICheckCellView) convertView;
        	} else {
        		cellView = new MICheckCellView(mContext);
        	}
        	final MICheckData miCheck = mMIChecks.get(position);
        	cellView.parseData(miCheck);
            return cellView;
        }
        
        public void updateDataSet(ArrayList<MICheckData> miChecks) {
        	    	
        }
    }

	/**
	 * Hides the keyboard, builds a dialog from the custom layout with a 500-pixel minimum width on
	 * cusddatelin, and returns true to mark the child click as handled.
	 */
	private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
         
            hideKeyboard();
            Dialog dialog=new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.custom);
         LinearLayout optionLayout = (LinearLayout)dialog.findViewById(R.id.cusddatelin);
         optionLayout.setMinimumWidth(500);
        return true;
        }
    }



	
	/**
	 * Static and public so the framework can recreate it; the date comes in through setArguments
	 * and the callback through setCallBack, not through a constructor.
	 */
	public static class DatePickerFragment extends DialogFragment{
	    private int year;
	    private int month;
	    private int day;
	    
		DatePickerDialog.OnDateSetListener onDateSetListener;
	    
	    public void setCallBack(DatePickerDialog.OnDateSetListener listener) {
	    	onDateSetListener = listener;
	    }
	    
	    /**
	     * Overridden so the date is copied into fields as soon as arguments are set; a missing key
	     * reads as 0 from getInt.
	     */
	    @Override @SuppressLint("NewApi") 
	    public void setArguments(Bundle args) {
	    	super.setArguments(args);
	    	year = args.getInt("year");
	    	month = args.getInt("month");
	    	day = args.getInt("day");
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState){
	        // onDateSetListener is whatever setCallBack stored. If it is null, choosing a date reports to
	        // no one.
	        return new DatePickerDialog(getActivity(),onDateSetListener, year, month, day);
	    }    
	}
}
