/*
 * Main menu activity: it shows a list of categories next to a grid of plays, both read from a
 * local database, and also a read-only tree of sample categories and plays parsed once from an XML
 * asset. Navigation pushes category ids on menuStack, and XML levels also on menuStackXML. Two
 * ListViews take turns inside a ViewAnimator: the next level is loaded into mainMenuListB, slid
 * in, and then the two references are swapped, so mainMenuListA is always the list on screen.
 * Long-presses set contextCategory or contextPlay, which the rename, delete, cut and paste actions
 * read, and toggleMenu switches the action bar between normal and paste mode. startUp must have
 * run before any list work (refreshLists checks for this), and onCreateOptionsMenu must have run
 * before any code that shows or hides the action items.
 */
package com.valsatia.hockeyapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.valsatia.hockeyapp.db.DBApplication;
import com.valsatia.hockeyapp.db.DBCategory;
import com.valsatia.hockeyapp.db.DBCategoryRec;
import com.valsatia.hockeyapp.db.DBPlay;
import com.valsatia.hockeyapp.db.DBPlayCategory;
import com.valsatia.hockeyapp.db.DBPlayCategoryRec;
import com.valsatia.hockeyapp.db.DBPlayNote;
import com.valsatia.hockeyapp.db.DBPlayRec;
import com.valsatia.hockeyapp.db.XMLCategoryRec;
import com.valsatia.hockeyapp.db.XMLPlayRec;
import com.valsatia.hockeyapp.ui.CategoryListAdapter;
import com.valsatia.hockeyapp.ui.PlaylistCellAdapter;
import com.valsatia.hockeyapp.ui.XMLCategoryListAdapter;
import com.valsatia.hockeyapp.ui.XMLPlaylistCellAdapter;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Stack;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HockeyMenu extends Activity {
	/** Control flag, indicates whether or not this is a demo recording*/
	public static final Boolean enableDemoMode = false;
	/** Control flag, indicates whether or not this build is for internal or external release*/
	public static final Boolean enableBeta = false;
	/** Control flag, enables/disables splash screen*/
	public static final Boolean enableSplash = true;
	
    /**
     * Public key handed to the LicenseChecker built in checkLicense.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Play-to-category links; created in startUp and cleaned up after category or play deletes.
     */
    private DBPlayCategory dbPlayCat;
    /**
     * Only used in this class to clean up after a category delete.
     */
    private DBPlayNote dbPlayNote;
    /**
     * Last created instance, set first in onCreate, so anonymous callbacks (splash runnable,
     * license dialog) can reach the activity instead of their own `this`.
     */
    static HockeyMenu app;
    /**
     * Category picked by long-press. It stays set while a category cut is pending so the paste
     * item can move it, and is cleared by cancel and delete.
     */
    private DBCategoryRec contextCategory;
    /**
     * Play picked by long-press; kept while a play cut is pending and read by the paste handler.
     */
    private DBPlayRec contextPlay;
    /**
     * After every navigation step this refers to the list on screen; refreshLists reloads into it.
     */
    private ListView mainMenuListA;
    /**
     * Off-screen list that the next level is loaded into before the two references are swapped.
     */
    private ListView mainMenuListB;
    private GridView playList;
    /**
     * Ids of opened categories, with the current one on top. MENU_NOWCOACH is pushed when the XML
     * tree is entered, and an empty stack means the root.
     */
    private Stack<Long> menuStack;
    /**
     * Looked up again by every initMenu and initMenuXML call.
     */
    private ViewAnimator menuAnim;
	private DBApplication db;
	private DBCategory dbCat;
	private DBPlay dbPlay;
    /**
     * List whose item clicks and context menus are read; item lookups go through this rather than
     * the clicked view.
     */
    private ListView menuListActive;
    /**
     * These action items are assigned in onCreateOptionsMenu and are null until it runs.
     */
    private MenuItem menuAddCategory;
    private MenuItem menuSearch;
    private MenuItem menuAddPlay;
    private MenuItem menuPasteCategory;
    private MenuItem menuPastePlay;
    private MenuItem menuCancel;

    /**
     * Created only outside beta builds; released in onDestroy.
     */
    LicenseChecker mChecker;
	private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Outside beta builds this always returns true. In beta builds, fields not set on expiryDate
     * keep the current time of day with milliseconds zeroed, so from the expiry day on, expiryDate
     * is not after todaysDate; the expired dialog then shows and false is returned.
     */
    private Boolean checkExpiry() {    	
    	if (enableBeta) {
        	TimeZone edt = TimeZone.getTimeZone("Canada/Eastern");
        	Calendar expiryDate = new GregorianCalendar(edt);
    		expiryDate.set(Calendar.YEAR, 2012);
    		expiryDate.set(Calendar.MONTH, Calendar.JUNE);
    		expiryDate.set(Calendar.DAY_OF_MONTH, 15);
    		
    		expiryDate.set(Calendar.MILLISECOND, 0);    		
        	Calendar todaysDate = new GregorianCalendar(edt);
        	
        	if (expiryDate.before(todaysDate) || expiryDate.equals(todaysDate)) {
        		doExpired();
        		return false;
        	}   
    	}
    	return true;
    }
    
    /**
     * Non-cancelable dialog whose only button finishes the activity, so an expired beta cannot be
     * used past it.
     */
    private void doExpired() {
    	if (enableBeta) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);	
    		alert.setIcon(R.drawable.ic_dialog_alert);
    		alert.setTitle("Beta Expired");
    		TextView tv = new TextView(this);
    		tv.setText(R.string.beta_expired);
    		alert.setView(tv);
    		alert.setCancelable(false);
    		alert.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert));
    		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				finish();
    			}
    		});	  				
    		alert.show();			  			    		
    	}
	}

	protected void onDestroy() {
        super.onDestroy();
        // A start-up still waiting behind the splash is dropped with the activity.
        mHandler.removeCallbacksAndMessages(null);
        // Null in beta builds, where checkLicense builds no checker.
        if (mChecker != null)
        	mChecker.onDestroy();
    }	


	/**
	 * Each onStart opens a Flurry session that the matching onStop ends; the key depends on the
	 * build flag.
	 */
	protected void onStart() {
		super.onStart();
		if (enableBeta)
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_BETA_API_KEY");
		else
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}    
	
    private void checkLicense() {
    	if (!enableBeta) {
	    	String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    	ServerManagedPolicy smp = new ServerManagedPolicy(this,
	    													  new AESObfuscator(SALT, getPackageName(), deviceId));
	    	// Construct the LicenseChecker with a policy.
	    	
	    	mChecker = new LicenseChecker(
	    			this, smp, BASE64_PUBLIC_KEY);
	  
	    	// allow() and dontAllow() both return early once the activity is finishing, so no
	    	// dialog is built on a closing window.
	    	LicenseCheckerCallback mLicenseCheckerCallback = new LicenseCheckerCallback() {
	    		public void allow() {
	    			if (isFinishing()) {
	    				// Don't update UI if Activity is finishing.
	    				return;
	    			}
	    		}
	
	    		public void dontAllow() {
	    			if (isFinishing()) {
	    				// Don't update UI if Activity is finishing.
	    				return;
	    			}

	    			// Uses the static app because `this` here is the callback, not a Context.
	    			AlertDialog.Builder alert = new AlertDialog.Builder(app);	
	    			alert.setIcon(R.drawable.ic_dialog_alert);
	    			alert.setTitle(getString(R.string.no_license_title));
	    			TextView tv = new TextView(app);
	    			tv.setText(getString(R.string.no_license));
	    			alert.setView(tv);
	    			alert.setCancelable(false);
	    			alert.setIcon(getResources().getDrawable(R.drawable.ic_dialog_alert));
	    			alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    					app.finish();
	    				}
	    			});	  				
	    			alert.show();			  			

					
	    		}
	
	    		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
	    			// Any library error counts as a denial, so the user is blocked as if
	    			// unlicensed.
	    			dontAllow();
	    		}
	    	};
	    	mChecker.checkAccess(mLicenseCheckerCallback);
    	}
    }
    
	/**
	 * The order matters: app must be set before the splash runnable or license callbacks can use
	 * it, and requestWindowFeature must come before any setContentView. With the splash on,
	 * license or expiry checks start at once while startUp waits 2000 ms. Without it, startUp runs
	 * first and synchronously.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		if (enableSplash) {
			getActionBar().hide();
			setContentView(R.layout.splash);
	
	    	try {
	    	    // The splash text becomes " v" plus the package versionName plus a suffix chosen
	    	    // by the build flags. If the package info lookup fails, the layout's own text
	    	    // stays.
	    	    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	    TextView splashText = (TextView)findViewById(R.id.splashText);
	    	    String version = " v" + pInfo.versionName; 
	    	    if (enableBeta)
	    	    	version += " (internal)";
	    	    else
	    	    	version += "beta";
	    	    
	    	    if (enableDemoMode)
	    	    	version += " :: Demo Record Mode";
	    	    
	    	    splashText.setText(version);
	    	      
	    	  } catch (PackageManager.NameNotFoundException e) {
	    		  
	    	  } 
	    	
	    	// Runs on the main thread after the delay; it restores the action bar hidden for the
	    	// splash before building the menu.
	    	Runnable doStartUp = new Runnable() {
	    		public void run() {
	    			app.getActionBar().show();
	    			startUp();
	    		}
	    	};
	    	mHandler.postDelayed(doStartUp, 2000);
		} else {
			startUp();
		}
		if (enableBeta) {
			checkExpiry();
			AppRater.app_launched(this);    	
		} else {
	    	checkLicense();
			AppRater.app_launched(this);    	
		}
	}
	
	/**
	 * setContentView must come before the findViewById calls, and the database must be opened
	 * before initMenu and initPlaylist query it.
	 */
	private void startUp() {
		setContentView(R.layout.menu);
		decorateMenu();
		db = new DBApplication(this);
		db.initDatabase();
		dbCat = new DBCategory(db);
		dbPlay = new DBPlay(db);
		dbPlayCat = new DBPlayCategory(db);
		dbPlayNote = new DBPlayNote(db);
		mainMenuListA = (ListView) findViewById(R.id.mainMenuListA);
		mainMenuListB = (ListView) findViewById(R.id.mainMenuListB);
		playList = (GridView) findViewById(R.id.playListGrid);		
		menuStack = new Stack<Long>();
		
		// Registering the lists and grid routes long-presses to onCreateContextMenu; the XML tree
		// later reuses these same views.
		registerForContextMenu(mainMenuListA);
		registerForContextMenu(mainMenuListB);
		registerForContextMenu(playList);
		mainMenuListA.setOnCreateContextMenuListener(this);
		mainMenuListB.setOnCreateContextMenuListener(this);
		playList.setOnCreateContextMenuListener(this);
		
		// Start at the root with all plays shown.
		initMenu(0, mainMenuListA);
		initPlaylist(MENU_ALL);
	}

	/**
	 * Every "%s" in the message is replaced with replace_string; null leaves the text as is. The
	 * application context keeps the toast independent of dialogs.
	 */
	void showToast(String toastMsg, String replace_string) {
		if (replace_string != null)
			toastMsg = toastMsg.replace("%s", replace_string);				
		Toast.makeText(getApplicationContext(), toastMsg,
				   Toast.LENGTH_SHORT).show();		
	}
	
	void showToast(String toastMsg) {
		showToast(toastMsg, null);
	}

	void showToast(int resId, String replace_string) {
		showToast(getResources().getString(resId), replace_string);
	}
	
	void showToast(int resId) {
		showToast(resId, null);
	}

	/**
	 * The parent is the top of menuStack, with negative pseudo ids mapped to the root. For
	 * example, stack [5, 12] gives parent 12, an empty stack gives 0, and [MENU_NOWCOACH] gives
	 * -4, which becomes 0.
	 */
	void addCategory(String newCategoryName) {
		long menuId = 0;
		if (menuStack.size() != 0)
			menuId = menuStack.lastElement();
		if (menuId < 0)
			menuId = 0;
		dbCat.insert(new DBCategoryRec(0, menuId, newCategoryName, 0, 0));

		showToast(R.string.category_added, newCategoryName);
	}

	/**
	 * Goes back one level. In the XML tree it pops menuStackXML and, if a level remains, slides
	 * its parent in (a null entry is the XML root). For example, [null, A] becomes [null] and the
	 * top-level sample list shows. When the XML stack empties, the action items are restored for
	 * the current cut state and control falls through to pop MENU_NOWCOACH from menuStack.
	 */
	void closeCategory() {		
		if (menuStackXML.size() != 0) {	
			menuStackXML.pop();
			if (menuStackXML.size() != 0) {
				initMenuXML(menuStackXML.lastElement(), mainMenuListB);
				menuAnim.setInAnimation(this, android.R.anim.slide_in_left);
				menuAnim.setOutAnimation(this, android.R.anim.slide_out_right);
				menuAnim.setDisplayedChild(menuAnim.indexOfChild(mainMenuListB));
				ListView tmp = mainMenuListB;
				mainMenuListB = mainMenuListA;
				mainMenuListA = tmp;
				initPlaylistXML(menuStackXML.lastElement());
				return;
			}
			
			// Paste mode must survive leaving the XML tree if a cut was pending before entering
			// it.
			if (cutPlay || cutCategory)		
				toggleMenu(false);
			else
				toggleMenu(true);
		}

		// Pops the current category and shows its parent, or the root if none is left. For
		// example, [3, 7] becomes [3], and category 3's name becomes the title.
		if (menuStack.size() != 0) {
			menuStack.pop();
			long prevMenu = 0;
			if (menuStack.size() != 0)
				prevMenu = menuStack.lastElement();
			currentCategoryId = prevMenu;
			initMenu(prevMenu, mainMenuListB);
			// The animations are the reverse of openCategory's, so going back slides
			// left-to-right.
			menuAnim.setInAnimation(this, android.R.anim.slide_in_left);
			menuAnim.setOutAnimation(this, android.R.anim.slide_out_right);
			menuAnim.setDisplayedChild(menuAnim.indexOfChild(mainMenuListB));				
			// The swap keeps mainMenuListA pointing at the list now on screen.
			ListView tmp = mainMenuListB;
			mainMenuListB = mainMenuListA;
			mainMenuListA = tmp;
			if (prevMenu != 0) {
				DBCategoryRec cat = dbCat.get(prevMenu);
				getActionBar().setTitle(cat.getName());
			} else
				getActionBar().setTitle(getResources().getString(R.string.menu_all_plays));

			initPlaylist(prevMenu);
		}
	}

	/**
	 * The bottom_bar bitmap is repeated horizontally to fill the action bar width.
	 */
	private void decorateMenu() {
		ActionBar actionBar = getActionBar();
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bottom_bar));
		background.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(background);				
	}

	
	/**
	 * A trimmed, non-empty name adds a category under the current level and refreshes; an empty
	 * name only shows a toast.
	 */
	void doAddCategory() {	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		alert.setIcon(R.drawable.create);				
	  	alert.setTitle(getResources().getString(R.string.category_add));	    				    			 
	  	
	  	final EditText input = new EditText(this);
		input.setSingleLine(true);
	  	alert.setView(input);
	  	
	  	alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                if (value.equals(""))
                	showToast(R.string.category_action_emptyname);
                else {
                	addCategory(value);
                	refreshLists();
                }
              }
            });

	  	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int whichButton) {
	  			dialog.cancel();
	  		}
	  	});
	  	alert.show();
	}

	/**
	 * contextCategory must already be set by the context menu. The record is changed in place and
	 * written back, then the lists are reloaded.
	 */
	void doRenameCategory() {	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		alert.setIcon(R.drawable.ic_menu_archive);				
	  	alert.setTitle(getResources().getString(R.string.category_rename));	    				    			 
	  	
	  	final EditText input = new EditText(this);
	  	input.setText(contextCategory.getName());
		input.setSingleLine(true);
	  	alert.setView(input);
	  	
	  	alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                if (value.equals(""))
                	showToast(R.string.category_action_emptyname);
                else {
                	contextCategory.setName(value);
                	dbCat.update(contextCategory);
                	refreshLists();
                }                	
            }
        });
	  	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int whichButton) {
	  			dialog.cancel();
	  		}
	  	});
	  	alert.show();
	}
	
	/**
	 * The title replaces "%s" with the current name, and the input starts with it too.
	 */
	private void doRenamePlay() {	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(getResources().getString(R.string.play_rename).replace("%s", contextPlay.getName()));
		alert.setIcon(R.drawable.ic_menu_archive);				
	  	
	  	final EditText input = new EditText(this);
	  	input.setText(contextPlay.getName());
		input.setSingleLine(true);
	  	alert.setView(input);
	  	
	  	alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                if (value.equals(""))
                	showToast(R.string.play_action_emptyname);
                else {
                	contextPlay.setName(value);
                	dbPlay.update(contextPlay);
                	refreshLists();
                }
              }
	  	});
	  	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int whichButton) {
	  			dialog.cancel();
	  		}
	  	});
	  	alert.show();
	}

	/**
	 * Maps a parent folder to its child categories; the null key holds menus without a parent
	 * attribute, which form the top level. It is built once by loadMenuXML.
	 */
	HashMap<String, ArrayList<XMLCategoryRec>> menuMapXML = null;
	/**
	 * Maps a folder to the plays listed after its menu tag. It is only created when the first play
	 * tag is read.
	 */
	HashMap<String, ArrayList<XMLPlayRec>> playMapXML = null;

	/**
	 * Id of the XML category last opened; null at the XML root.
	 */
	String categoryIdXML = "";
	String currentCategoryIdXML = "";

 	/**
 	 * A null menuItem lists the top-level sample categories. For each child, its play and
 	 * subcategory counts are filled in from the two maps before display. records is null when the
 	 * folder has no subcategories.
 	 */
 	void initMenuXML(XMLCategoryRec menuItem, ListView menuList) {
		menuAnim = (ViewAnimator) findViewById(R.id.menuAnimator);
		String menuId;
		if (menuItem == null || (menuItem != null && menuItem.equals("")))
			menuItem = null;
		if (menuItem != null)
			menuId = menuItem.getId();
		else
			menuId = null;
		
		ArrayList<XMLCategoryRec> records = menuMapXML.get(menuId);
		
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {				
				XMLCategoryRec menuRec = records.get(i);
				ArrayList<XMLPlayRec> playList = playMapXML.get(menuRec.getId());
				if (playList != null)				
					menuRec.setNumPlays(playList.size());
				ArrayList<XMLCategoryRec> catList = menuMapXML.get(menuRec.getId());
				if (catList != null)				
					menuRec.setNumChildren(catList.size());
			}
		}
		
		menuListActive = menuList;
		menuList.setAdapter(new XMLCategoryListAdapter(this, records));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XMLCategoryRec menuRec;
				// Rows that are not XMLCategoryRec make the click do nothing instead of throwing.
				try {
					menuRec = (XMLCategoryRec) menuListActive.getItemAtPosition(position);
				} catch (ClassCastException e) {
					return;
				}				
				openCategoryXML(menuRec);
			}
		});

	}
	
	/**
	 * At the root (any id <= 0 except MENU_NOWCOACH) four pseudo rows with negative ids come
	 * before the stored top-level categories. For MENU_NOWCOACH it returns before touching the
	 * adapter, because the XML code fills that list. Pseudo ids query categories with parent 0.
	 */
	void initMenu(long menuId, ListView menuList) {
		menuAnim = (ViewAnimator) findViewById(R.id.menuAnimator);
		ArrayList<DBCategoryRec> listMap = new ArrayList<DBCategoryRec>();
		if (menuId <= 0 && menuId != MENU_NOWCOACH) {
			listMap.add(new DBCategoryRec(MENU_ALL, 0, getResources().getString(R.string.menu_all_plays), 0, 0));
			listMap.add(new DBCategoryRec(MENU_NOWCOACH, 0, getResources().getString(R.string.menu_nowcoach), 0, 0));			
			listMap.add(new DBCategoryRec(MENU_FAVS, 0, getResources().getString(R.string.menu_favorites), 0, 0));
			listMap.add(new DBCategoryRec(MENU_UNCAT, 0, getResources().getString(R.string.menu_uncategorized), 0, 0));			
		}
		menuListActive = menuList;		
		if (menuId == MENU_NOWCOACH)
			return;
		listMap.addAll(dbCat.getAll((menuId <= 0 ? 0 : menuId)));
		menuList.setAdapter(new CategoryListAdapter(this, listMap));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DBCategoryRec menuRec;
				try {
					menuRec = (DBCategoryRec) menuListActive.getItemAtPosition(position);
				} catch (ClassCastException e) {
					return;
				}		
				// Positive ids are stored categories. The negative ids map to the pseudo rows, and
				// MENU_NOWCOACH goes straight into the XML tree, which pushes its own marker.
				if (menuRec.getId() > 0)
					openCategory(menuRec.getId());
				else if (menuRec.getId() == MENU_ALL)
					openCategory(MENU_ALL);
				else if (menuRec.getId() == MENU_FAVS)
					openCategory(MENU_FAVS);
				else if (menuRec.getId() == MENU_UNCAT)
					openCategory(MENU_UNCAT);
				else if (menuRec.getId() == MENU_NOWCOACH)
					openCategoryXML(null);				
			}
		});
	}

	
	/**
	 * Pseudo category ids are negative so they never equal a stored category id, which this code
	 * treats as positive; 0 means the root.
	 */
	public final static long MENU_ALL = -1;
	public final static long MENU_NOWCOACH = -4;
	public final static long MENU_FAVS = -2;
	public final static long MENU_UNCAT = -3;
	/**
	 * Main-thread handler that runs the delayed splash start-up; onDestroy clears it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Parses the asset once. A menu tag records its folder as currentFolder, so every play tag is
	 * filed under the most recent menu tag before it. For example, a menu with folder "a" followed
	 * by a play with file "p.xml" and thumb "p.jpg" gives a play with id "p.xml", file "a/p.xml"
	 * and thumbnail "a/p.jpg" under key "a". A missing parent attribute reads as null, which is
	 * the top-level key.
	 */
	protected void loadMenuXML() {	
		if (menuMapXML == null) {
			// The map is assigned before parsing, so a failed parse is not retried and leaves
			// whatever was read.
			menuMapXML = new HashMap<String, ArrayList<XMLCategoryRec>>();
		
		    try {
		    	InputStream inputStream = getAssets().open("nowcoach_menu.xml");
		        
		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(true);
		        XmlPullParser xpp = factory.newPullParser();
		
		        
		        xpp.setInput(inputStream, "UTF-8");
		        int eventType = xpp.getEventType();
		        String currentFolder = "";
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		         if(eventType == XmlPullParser.START_DOCUMENT) {
		             System.out.println("Start document");
		         } else if(eventType == XmlPullParser.START_TAG) {
		            System.out.println("Start tag "+xpp.getName());
		            if (xpp.getName().equals("menu")) {
		            	String menuName = xpp.getAttributeValue("", "name");
		            	System.out.print("Menu name: "+menuName);

		            	String parentMenuFolder = xpp.getAttributeValue("", "parent");
		            	System.out.print("Menu parent: "+parentMenuFolder);
		            	currentFolder = xpp.getAttributeValue("", "folder");		            	
		            	System.out.println(", path: "+currentFolder);
		            	
		            	if (menuMapXML.get(parentMenuFolder) == null)
		            		menuMapXML.put(parentMenuFolder, new ArrayList<XMLCategoryRec>());
		            	menuMapXML.get(parentMenuFolder).add(new XMLCategoryRec(currentFolder, parentMenuFolder, menuName, 0, 0)); 
		            } else if (xpp.getName().equals("play")) {
		            	String playName = xpp.getAttributeValue("", "name");
		            	System.out.print("  Play name: "+playName);
		            	
		            	String fileNameXML = xpp.getAttributeValue("", "file");
		            	String fileName = currentFolder+"/"+fileNameXML;
		            	System.out.println(", file: "+fileName);		  
		            	
		            	String fileNameJPEG = xpp.getAttributeValue("", "thumb");
		            	String thumbName = currentFolder+"/"+fileNameJPEG;
		            	System.out.println(", thumbnail: "+thumbName);		  
		            	
		            	if (playMapXML == null)
		            		playMapXML = new HashMap<String, ArrayList<XMLPlayRec>>();
		            	if (playMapXML.get(currentFolder) == null)
		            		playMapXML.put(currentFolder, new ArrayList<XMLPlayRec>());		            	
		            	XMLPlayRec newRec = new XMLPlayRec();
		            	newRec.setFileName(fileName);
		            	newRec.setThumbnailName(thumbName);
		            	newRec.setId(fileNameXML);
		            	newRec.setName(playName);
		            	playMapXML.get(currentFolder).add(newRec);
		            }	            
		         } else if(eventType == XmlPullParser.END_TAG) {
		             System.out.println("End tag "+xpp.getName());
		         } else if(eventType == XmlPullParser.TEXT) {
		             System.out.println("Text "+xpp.getText());
		         }
		         eventType = xpp.next();
		        }
		         System.out.println("End document");
		         inputStream.close();
		    } catch (XmlPullParserException e) {		
		    	e.printStackTrace();
		    } catch (IOException e) {
				e.printStackTrace();
			}	
		}	
	}
	
	/**
	 * A null menuRec enters the XML root: MENU_NOWCOACH is pushed on menuStack so back and home go
	 * through closeCategory, and null is pushed on menuStackXML as its bottom entry. All action
	 * items are hidden because the sample tree cannot be edited.
	 */
	protected void openCategoryXML(XMLCategoryRec menuRec) {
		if (menuMapXML == null)
			loadMenuXML();
		
		if (menuRec == null) {
			menuStack.push(MENU_NOWCOACH);
			getActionBar().setTitle(getResources().getString(R.string.menu_nowcoach));
		} else
			getActionBar().setTitle(menuRec.getName());
		
		categoryIdXML = (menuRec == null ? null : menuRec.getId());

		menuStackXML.push(menuRec);
		currentCategoryIdXML = categoryIdXML;
		menuAnim.setInAnimation(this, R.anim.slide_in_right);
		menuAnim.setOutAnimation(this, R.anim.slide_out_left);
		menuAnim.setDisplayedChild(menuAnim.indexOfChild(mainMenuListB));				
		initMenuXML(menuRec, mainMenuListB);
		menuAddCategory.setVisible(false);
		menuSearch.setVisible(false);
		menuAddPlay.setVisible(false);
		menuPasteCategory.setVisible(false);
		menuPastePlay.setVisible(false);
		menuCancel.setVisible(false);
		menuListActive = mainMenuListB;
		ListView tmp = mainMenuListB;
		mainMenuListB = mainMenuListA;
		mainMenuListA = tmp;			
		initPlaylistXML(menuRec);
		
	}
	
	private void initPlaylistXML(XMLCategoryRec menuRec) {
		// Plays are looked up by the category's folder id; a folder with no plays gets an empty
		// grid.
		ArrayList<XMLPlayRec> records = playMapXML.get((menuRec == null ? null : menuRec.getId()));
		if (records == null)
			playList.setAdapter(new XMLPlaylistCellAdapter(this, new ArrayList<XMLPlayRec>()));
		else {
			playList.setAdapter(new XMLPlaylistCellAdapter(this, records));

			playList.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	            	
	                // The record is fetched by the id the adapter reports for the cell.
	                XMLPlayRec recFile = records.get((int)id);
	                if (recFile != null)               
	                	loadPlayXML(recFile);
	            }
	        });
		}
	}
	
	/**
	 * Picks the query from the category id, filtered when a search string is set. 0 and MENU_ALL
	 * both list every play, positive ids list one category, and FAVS and UNCAT use their own
	 * queries. Any other id, such as MENU_NOWCOACH, leaves records null and the grid untouched.
	 */
	void initPlaylist(long categoryId){							
		ArrayList<DBPlayRec> records = null;
			
		if (getSearchString() == null || getSearchString().equals("")) {
			if (categoryId > 0) 
				records = dbPlay.getAllInCategory(categoryId);						
			else if (categoryId == MENU_ALL || categoryId == 0)
				records = dbPlay.getAll();		
			else if (categoryId == MENU_FAVS)
				records = dbPlay.getFavorites();
			else if (categoryId == MENU_UNCAT) 
				records = dbPlay.getUncategorized();				
		} else {
			if (categoryId > 0) 
				records = dbPlay.getAllInCategory(categoryId, getSearchString());						
			else if (categoryId == MENU_ALL || categoryId == 0)
				records = dbPlay.getAll(getSearchString());		
			else if (categoryId == MENU_FAVS)
				records = dbPlay.getFavorites(getSearchString());
			else if (categoryId == MENU_UNCAT) 
				records = dbPlay.getUncategorized(getSearchString());
		}
		
		if (records != null) {		
			playList.setAdapter(new PlaylistCellAdapter(this, records));
			playList.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	            	
	                // Only positive ids that still resolve to a stored play are opened.
	                if (id > 0) {
	                	DBPlayRec play = dbPlay.get(id);
	                	if (play != null)
	                		loadPlay(id);
	                }
	            }
	        });
		}
	}
    
    /**
     * Sends zero ids and the play's asset-relative file name as XMLSource.
     */
    void loadPlayXML(XMLPlayRec rec) {
    	Intent myIntent = new Intent(this, HockeyApp2.class);

    	Bundle bundle = new Bundle();
 		bundle.putLong("playId", 0);
 		bundle.putLong("newCategoryId", 0);
  		bundle.putString("XMLSource", rec.getFileName());
    	myIntent.putExtras(bundle);
    	
    	startActivity(myIntent); 	
    }
		    
    /**
     * newCategoryId is the top of menuStack, or 0 at the root.
     */
    void loadPlay(long playId) {
    	Intent myIntent = new Intent(this, HockeyApp2.class);

    	Bundle bundle = new Bundle();
 		bundle.putLong("playId", playId);
  		bundle.putLong("newCategoryId", (menuStack.size() != 0 ? menuStack.lastElement() : 0));
  		bundle.putString("XMLSource", "");
    	myIntent.putExtras(bundle);
    	
    	startActivity(myIntent);
    }
    
    /**
     * Creates the destination, copies the whole source in one channel transfer and closes both
     * channels in finally.
     */
    public static void copyFile(String srcFn, String destFn) throws IOException {
        File src = new File(srcFn);
        File dst = new File(destFn);
        dst.createNewFile();
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    
	/**
	 * Item ids equal positions in the string array used to build the menu, so menuItemIndex picks
	 * both the action and its toast text from the matching *_action array. For categories: 0
	 * renames, 1 starts a cut, 2 asks before deleting, and 3 drops a cut. Empty toast strings are
	 * skipped. Delete shows its toast only after confirmation.
	 */
	public boolean onContextMenuSelection(MenuItem item) {
		int menuItemIndex = item.getItemId();
		String menuItemName;
		
		if (contextCategory != null) { 
			menuItemName = contextCategory.getName();
			
			switch(menuItemIndex) {
				case 0:
					doRenameCategory();
					break;
				case 1:	      
					cutPlay = false;
					cutCategory = true;
					toggleMenu(false);
					break;
				// Returns before the notice step, so no toast shows for this item.
				case 3:
					cutCategory = false;
					contextCategory = null;
					toggleMenu(true);
					return true;
				case 2:
					if (contextCategory != null){
				    	AlertDialog.Builder alert = new AlertDialog.Builder(this);	
					  	alert.setIcon(R.drawable.ic_dialog_alert);				
					  	alert.setTitle(getResources().getString(R.string.category_title_delete));
					  	TextView tv = new TextView(this);
					  	tv.setText(getResources().getString(dbCat.hasChildren(contextCategory) ? R.string.category_action_delete_hierarchy : R.string.category_action_delete).replace("%s", contextCategory.getName()));
					  	alert.setView(tv);
					  	
					  	alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// After the delete, cleanup on categories, notes and links removes
				            	// the dependent records, and the lists reload.
				            	dbCat.delete(contextCategory);
					            contextCategory = null;
				            	String notice = getResources().getStringArray(R.array.category_context_action)[menuItemIndex].replace("%s", menuItemName);
				    			showToast(notice);
				    			dbCat.cleanup();
				    			dbPlayNote.cleanup();
				    			dbPlayCat.cleanup();
				    			refreshLists();				    			
				              }
				            });
					  	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					  		public void onClick(DialogInterface dialog, int whichButton) {
					  			contextCategory = null;					  			
					  			dialog.cancel();
					  		}
					  	});
					  	alert.show();
					}
					toggleMenu(true);
					break;
			}
			
			// Delete is skipped here because its confirm handler shows its own toast.
			if (menuItemIndex != 2) {
				String notice = getResources().getStringArray(R.array.category_context_action)[menuItemIndex].replace("%s", menuItemName);
				if (!notice.equals(""))
					showToast(notice);
			}
		} else if (contextPlay != null) {
			menuItemName = contextPlay.getName();
			
			// Play actions: 0 toggles favorite, 1 renames, 2 removes the link to the current
			// category, 3 starts a cut, 4 asks before deleting and 6 exports.
			switch(menuItemIndex) {
				case 0: 	
					contextPlay.setFavorite(!contextPlay.isFavorite());
					dbPlay.update(contextPlay);
					contextPlay = null;
					refreshLists();
					break;
				case 1:
					doRenamePlay();
					break;						
				case 2:
					// At the root (0) this removes the uncategorized link; pseudo views with
					// negative ids skip the removal.
					if (currentCategoryId >= 0) {
						DBPlayCategoryRec rec = dbPlayCat.getPair(contextPlay.getId(), currentCategoryId);
						if (rec != null)
							dbPlayCat.delete(rec);
					}
					contextPlay = null;
					refreshLists();
					break;
				case 3:
					cutPlay = true;
					cutCategory = false;
					toggleMenu(false);
					break;
				case 4:
					AlertDialog.Builder alert = new AlertDialog.Builder(this);	
				  	alert.setTitle(getResources().getString(R.string.play_title_delete));
				  	alert.setIcon(R.drawable.ic_dialog_alert);
				  	TextView tv = new TextView(this);
				  	tv.setText(getResources().getString(R.string.play_action_delete).replace("%s", contextPlay.getName()));
				  	alert.setView(tv);
					alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	// The thumbnail and play files are removed from app-private storage
			            	// before the database record, while contextPlay is still set.
			            	String fn = contextPlay.getThumbnailName();
			            	deleteFile(fn);
			            	String pfn = contextPlay.getFileName();
			            	deleteFile(pfn);
			            	dbPlay.delete(contextPlay);
			            	contextPlay = null;
			            	String notice = getResources().getStringArray(R.array.play_context_action)[menuItemIndex].replace("%s", menuItemName);
			    			showToast(notice);
			    			dbCat.cleanup();
			    			dbPlayCat.cleanup();
			    			refreshLists();			    			
			              }
			            });
				  	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				  		public void onClick(DialogInterface dialog, int whichButton) {
				  			contextPlay = null;
				  			dialog.cancel();
				  		}
				  	});
				  	alert.show();					
					break;					
				// Export: copies the play and its thumbnail to external storage and offers them to
				// a send chooser. A copy failure is logged and no chooser opens.
				case 6:
					// Without mounted external storage, a toast shows and nothing is copied.
					if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						showToast(getString(R.string.no_storage));
						break;					
					}
					
					File exportDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valsatia/hockeyapp/export");
					
					if (!exportDir.exists()) {
						exportDir.mkdirs();
					}
		
					//Copy file			
					final Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					// Custom MIME type so receivers can tell a play attachment from other data.
					sendIntent.setType("application/com.valsatia.hockeyapp.play+xml");
					
					// Sources are under the app's files directory; copies keep the same relative
					// names under the export folder.
					String srcFile = getFilesDir() + "/" + contextPlay.getFileName();
					String srcThumbnail = getFilesDir() + "/" + contextPlay.getThumbnailName();
					String destFile = exportDir.getAbsolutePath() + "/" + contextPlay.getFileName();
					String destThumbnail = exportDir.getAbsolutePath() + "/" + contextPlay.getThumbnailName();
					try {
						copyFile(srcFile, destFile);
						copyFile(srcThumbnail, destThumbnail);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}

					ArrayList<Uri> uris = new ArrayList<Uri>();
					// The URIs point at the external copies, thumbnail first, so other apps can
					// read them.
					uris.add(Uri.parse("file://"+destThumbnail));
					uris.add(Uri.parse("file://"+destFile));

					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sending play '"+menuItemName+"' as attachment.");
					startActivity(Intent.createChooser(sendIntent, "Email play"));
										
					break;
			}						
			// Delete is skipped here because its confirm handler shows its toast.
			if (menuItemIndex != 4) {
				String notice = getResources().getStringArray(R.array.play_context_action)[menuItemIndex].replace("%s", menuItemName);
				if (!notice.equals(""))
					showToast(notice);
			}
		}
		return true;
    }
    	
	/**
	 * No menu is built inside the XML tree, and none while a cut is pending (a toast names the
	 * pending item). For list rows, a positive id is reloaded from the database into
	 * contextCategory; pseudo rows are refused. Items are added with id and order equal to the
	 * array index, which onContextMenuSelection relies on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView lv;	
		DBCategoryRec mp;
		DBPlayRec playrec;	
		String[] menuItems;
		
		if (menuStackXML.size() != 0)
			return;
		
		if (cutCategory) {
			showToast(R.string.category_action_pleasefinish, contextCategory.getName());
			return;				
		}
		if (cutPlay) {
			showToast(R.string.play_action_pleasefinish, contextPlay.getName());
			return;				
		}
		
		if (v.getId() == R.id.mainMenuListA || v.getId() == R.id.mainMenuListB) {
			lv = menuListActive; 
			mp = (DBCategoryRec)lv.getItemAtPosition(info.position);		
			long categoryId = mp.getId();
			if (categoryId > 0) {	
				DBCategoryRec cat = dbCat.get(categoryId);
				contextCategory = cat;
				menuItems = getResources().getStringArray(R.array.category_context);
				for (int i = 0; i < menuItems.length; i++)
				  menu.add(0, i, i, menuItems[i]);				
				menu.setHeaderTitle(getResources().getString(R.string.category_context_title).replace("%s", cat.getName()));
				menu.setHeaderIcon(R.drawable.ic_menu_archive);
			} else {
				showToast(R.string.category_action_denydefault, mp.toString());
				contextCategory = null;
			}
		}
		else if (v.getId() == R.id.playListGrid) {
			// Selecting a play clears contextCategory, so onContextMenuSelection takes the play
			// branch.
			playrec = (DBPlayRec)playList.getItemAtPosition(info.position);
			contextPlay = playrec;
			contextCategory = null;		
			// Favorites get the array variant with the toggle worded for removal, and beta builds
			// use the attach_ arrays.
			if (enableBeta) 
				menuItems = getResources().getStringArray((playrec.isFavorite() ? R.array.attach_play_context_fav : R.array.attach_play_context));
			else
				menuItems = getResources().getStringArray((playrec.isFavorite() ? R.array.play_context_fav : R.array.play_context));
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(0, i, i, menuItems[i]);
			}
			menu.setHeaderTitle(getResources().getString(R.string.play_context_title).replace("%s", playrec.getName()));
			menu.setHeaderIcon(R.drawable.ic_menu_archive);
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Wires the action items and keeps references for toggleMenu. Paste and cancel start hidden,
	 * so the bar opens in normal mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.topmenu, menu);

		menuAddCategory = menu.findItem(R.id.menuAddCategory);		
		menuAddCategory.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item) {	  		
            	doAddCategory();
                return true;
            }
		});

		menuAddPlay = menu.findItem(R.id.menuAddPlay);		
		menuAddPlay.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item) {	  		
            	startNewPlay();
                return true;
            }
		});
		
		menuSearch = menu.findItem(R.id.menuSearch);
		SearchView menuSearchView = (SearchView) menuSearch.getActionView();
		// Submitting stores the query and reloads the grid for currentCategoryId. The listeners
		// return false so SearchView keeps its default handling.
		menuSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()  {
			public boolean onQueryTextSubmit(String query) {
        		setSearchString(query);
        		initPlaylist(currentCategoryId);
        		return false;
			}
			
			public boolean onQueryTextChange(String newText) {
        		return false;
			}
		});
		
		// Closing the search clears the filter and reloads the grid unfiltered.
		menuSearchView.setOnCloseListener(new SearchView.OnCloseListener() {	
			public boolean onClose() {
        		setSearchString(null);
        		initPlaylist(currentCategoryId);
        		return false;
			}
		});

		menuPasteCategory = menu.findItem(R.id.menuPasteCategory);		
		menuPasteCategory.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item) {	  
            	// Inside a stored category the cut category becomes its child unless that would
            	// make it its own ancestor. In the root or a pseudo view it moves to the top
            	// level. On refusal false is returned and paste mode stays on.
            	if (contextCategory != null) {
            		if (currentCategoryId > 0) {
                    	DBCategoryRec currentCategory = dbCat.get(currentCategoryId);
                    	if (currentCategory != null && !dbCat.isSelfOrChildOf(currentCategory, contextCategory.getId())) {
                    		contextCategory.setParentId(currentCategoryId);
                    	} else {
                    		showToast(R.string.category_action_denyrecursion, contextCategory.getName());
                    		return false;
                    	}
                    } else {
                    	contextCategory.setParentId(0);
                    }
                    dbCat.update(contextCategory);
            	}

           		refreshLists();
            	toggleMenu(true);
            	cutCategory = false;
        		cutPlay = false;
                return true;
            }
		});

		menuPastePlay = menu.findItem(R.id.menuPastePlay);		
		menuPastePlay.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item) {	 
            	// Pasting a play adds a link to the current category (0 in a pseudo view) unless
            	// one already exists there or, at the root, an uncategorized link does. Outside the
            	// root, any uncategorized link (category 0) is then removed. The play is linked, not
            	// moved out of its old categories.
            	if (contextPlay != null) {       	
	               	DBPlayCategoryRec pcrec = null;
	            	if (currentCategoryId >= 0)
	            		pcrec = dbPlayCat.getPair(contextPlay.getId(), currentCategoryId);
	            	if (pcrec == null) {
	            		pcrec = new DBPlayCategoryRec(0, contextPlay.getId(), (currentCategoryId < 0 ? 0 : currentCategoryId));
	            		dbPlayCat.insert(pcrec);
	            	}
	            	if (currentCategoryId != 0) {
	            		DBPlayCategoryRec emptyrec = dbPlayCat.getPair(contextPlay.getId(), 0);
	                	if (emptyrec != null)
	                		dbPlayCat.delete(emptyrec);
	            	}
            	}
	            refreshLists();
            	toggleMenu(true);
        		cutCategory = false;
        		cutPlay = false;
                return true;
            }
		});

		// Cancel drops both selections and returns to normal mode without changing data.
		menuCancel = menu.findItem(R.id.menuCancel);		
		menuCancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()  {
            public boolean onMenuItemClick(MenuItem item) {	 
        		contextCategory = null;
        		contextPlay = null;
        		cutCategory = false;        		
        		cutPlay = false;
            	toggleMenu(true);
                return true;
            }
		});

		menuPasteCategory.setVisible(false);
		menuPastePlay.setVisible(false);
		menuCancel.setVisible(false);
		
		getActionBar().setTitle(getResources().getString(R.string.menu_all_plays));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		return true;
	}
	
	/**
	 * Null or empty means no filter. It is kept across category changes until the SearchView
	 * closes.
	 */
	private String searchString;
	
	private void setSearchString(String query) {
		searchString = query;
	}
	
	private String getSearchString() {
		return searchString;
	}
	
	/**
	 * Back pops one category level while menuStack has entries, and the default handling runs
	 * otherwise. menuStack is still null during the splash, which also falls back to the default.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean retval;
		
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (menuStack != null && menuStack.size() != 0) {
	    		closeCategory();
	    		retval = false;
	    	} else
	    		retval = super.onKeyDown(keyCode, event);	            
	    } else
	    	retval = super.onKeyDown(keyCode, event);	    				

	    return retval;
	}
	
	/**
	 * Context menu selections go to onContextMenuSelection; options-panel selections reset
	 * navigation to the root.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (featureId == Window.FEATURE_CONTEXT_MENU) {
			onContextMenuSelection(item);

	    } else if (featureId == Window.FEATURE_OPTIONS_PANEL) {
	    	// The home/up button clears the whole path, sample tree levels included, by pushing a
	    	// single dummy 0 and closing it, which lands on the root.
	    	if (menuStack.empty())
	    		return false;
			// One XML level is kept so that closeCategory pops it, leaves the XML tree and
			// restores the action items. For example, [null, A, B] becomes [null] and then empties
			// in closeCategory, while menuStack [0] pops to the root.
			while (menuStackXML.size() > 1)
				menuStackXML.pop();
			menuStack.clear();
			menuStack.push((long) 0);
			closeCategory();					
	    }
	    return true;
	}
	
	/**
	 * Reloads the lists each time the activity comes back to the foreground, so database changes
	 * made in other screens show. refreshLists returns early if startUp has not yet run.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		refreshLists();
	}
	
	/**
	 * Only positive ids push onto menuStack and slide in a child list. FAVS and UNCAT only change
	 * the title, currentCategoryId and the grid, while the root list stays. MENU_ALL and 0 reset
	 * to all plays. The grid is always reloaded with the id passed in.
	 */
	void openCategory(long categoryId) {
		if (categoryId != MENU_ALL && categoryId != 0) {
			if (categoryId == MENU_FAVS) {
				getActionBar().setTitle(getResources().getString(R.string.menu_favorites));
				currentCategoryId = MENU_FAVS;
			}
			else if (categoryId == MENU_UNCAT) {
				getActionBar().setTitle(getResources().getString(R.string.menu_uncategorized));
				currentCategoryId = MENU_UNCAT;
			}
			else if (categoryId == MENU_NOWCOACH) {
				currentCategoryId = MENU_NOWCOACH;
				menuStack.push(MENU_NOWCOACH);
				openCategoryXML(null);				
			}
			else {
				menuStack.push(categoryId);
				currentCategoryId = categoryId;
				menuAnim.setInAnimation(this, R.anim.slide_in_right);
				menuAnim.setOutAnimation(this, R.anim.slide_out_left);
				menuAnim.setDisplayedChild(menuAnim.indexOfChild(mainMenuListB));				
				initMenu(categoryId, mainMenuListB);
				menuListActive = mainMenuListB;
				ListView tmp = mainMenuListB;
				mainMenuListB = mainMenuListA;
				mainMenuListA = tmp;			
				DBCategoryRec cat = dbCat.get(categoryId);
				getActionBar().setTitle(cat.getName());
			}
		} else {
			getActionBar().setTitle(getResources().getString(R.string.menu_all_plays));
			currentCategoryId = 0;
		}	
		initPlaylist(categoryId);
	}
	
	/**
	 * Reloads the shown list and grid for the top of menuStack, or for currentCategoryId at the
	 * root (for example FAVS), and does nothing before the database exists.
	 */
	void refreshLists() {
		if (dbCat == null || dbPlay == null) 
			return;
		if (menuStack.size() != 0) {
			initMenu(menuStack.lastElement(), mainMenuListA);
			initPlaylist(menuStack.lastElement());
		} else {
			initMenu(currentCategoryId, mainMenuListA);
			initPlaylist(currentCategoryId);
		}		
	}
	
	/**
	 * Opens an empty play with zero playId and the current stack top as newCategoryId, or 0 at the
	 * root.
	 */
	void startNewPlay() {
		Intent myIntent = new Intent(this, HockeyApp2.class);

    	Bundle bundle = new Bundle();
 		bundle.putLong("playId", 0);
  		bundle.putLong("newCategoryId", (menuStack.size() != 0 ? menuStack.lastElement() : 0));
  		bundle.putString("XMLSource", "");

    	myIntent.putExtras(bundle);
    	
    	startActivity(myIntent);		
	}
	
	/**
	 * Opened XML categories; the bottom entry is null for the XML root. While it is non-empty, the
	 * XML tree is on screen and context menus are off.
	 */
	Stack<XMLCategoryRec> menuStackXML = new Stack<XMLCategoryRec>();
	
	/**
	 * Set by the cut actions and cleared by paste and cancel; the cut actions set only one of the
	 * two flags.
	 */
	private boolean cutCategory = false;
	/**
	 * Category the grid, search, paste and link removal act on: positive for a stored category, 0
	 * for the root or all plays, negative for a pseudo view.
	 */
	private long currentCategoryId = 0;
	private boolean cutPlay = false;

	/**
	 * true gives normal mode: add and search are shown, paste and cancel are hidden. false gives
	 * paste mode: the normal items are hidden and cancel plus the paste item for the pending
	 * selection are shown, with contextCategory checked before contextPlay. For example,
	 * toggleMenu(false) with only contextPlay set shows paste-play and cancel.
	 */
	private void toggleMenu(boolean bval) {
		menuAddCategory.setVisible(bval);			
		menuSearch.setVisible(bval);
		menuAddPlay.setVisible(bval);
		
		if (contextCategory != null && !bval)
			menuPasteCategory.setVisible(!bval); 	
		else if (contextPlay != null && !bval)
			menuPastePlay.setVisible(!bval);
		else {
			menuPastePlay.setVisible(false);
			menuPasteCategory.setVisible(false);										
		}

		menuCancel.setVisible((!bval ? true : false));
	}
}
