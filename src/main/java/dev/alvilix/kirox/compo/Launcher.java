/*
 * Shows a tile for one of three external apps, chosen by the icon code 1000, 1001 or 1002. It also
 * supplies that app's package name, activity class name and display name so the app can be
 * launched. For code 1000 the tile also shows a calorie total. That total is summed from another
 * app's content provider and kept in the calorie field until onRecEditItems clears it. isInstalled
 * checks whether any launcher activity belongs to the package held in option. There is no input
 * view and no list rows, so most input callbacks do nothing.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

import java.util.ArrayList;
import java.util.List;

public class Launcher extends Compo {
	private static final long serialVersionUID = 3772277077073686289L;	
	/**
	 * Cached calorie total as text; null means not yet computed, so getCalString queries the
	 * provider only while this is null.
	 */
	public String calorie = null;

	public Launcher(int bgImge) {
		super(bgImge);
	}
	
	public Launcher( long compoID,int type,int page,String title, String unit, int bgImge,int icon,String option, Value value){
		super(compoID,type,page,title, unit, bgImge, icon, option, value);
	}
	
	public Launcher(Compo compo) {
		super(compo);
	}

	@Override
	public int getListRowID() {
		return 0;
	}

	@Override
	public int getCompoLayout() {
		return R.layout.compo;
	}

	@Override
	public void setCompoData(int position, View convertView) {
		// The adapter position is stored as a tag on both the row and the settings button so a
		// handler can read back which row was touched.
		convertView.setTag(position);
		ImageButton btnTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		// Keeping this child button non-focusable leaves the row itself able to receive list
		// clicks.
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);

		TextView tvTitle = (TextView)convertView.findViewById(R.id.compo_title);
		tvTitle.setText(title);

		TextView tvMemo = (TextView)convertView.findViewById(R.id.tv_memo);
		tvMemo.setText("");

		TextView tvValue = (TextView)convertView.findViewById(R.id.tv_value);
		// For icons other than 1000, getCalString just returns calorie, which stays null unless
		// something assigns the public field, so the value text shows empty.
		tvValue.setText(getCalString(tvValue.getContext()));
		Typeface typeface = Typeface.createFromAsset(convertView.getContext().getAssets(),
				"font/Aileron-Regular.otf");
		tvValue.setTypeface(typeface);

		TextView tvUnit = (TextView)convertView.findViewById(R.id.tv_unit);
		tvUnit.setText(getUnitString());

		RelativeLayout rlBase = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		rlBase.setBackgroundResource(getBGID());
		
		ImageView ivIcon = (ImageView)convertView.findViewById(R.id.compo_image);
		ivIcon.setImageResource(getIconID());

		TextView tv = (TextView)convertView.findViewById(R.id.badge_number);
		// The badge is always hidden for launcher tiles.
		tv.setVisibility(View.GONE);
	}

	@Override
	public int getIconID() {
		// Unknown icon codes fall through to 0, so no drawable is set.
		int iconID = 0;
		switch (icon) {
		case 1000:
			iconID = R.drawable.calnote;
			break;
		case 1001:
			iconID = R.drawable.weightchecker;
			break;
		case 1002:
			iconID = R.drawable.exchecker;
			break;
		default:
			break;
		}
		return iconID;
	}	

	public String getCalString(Context mContext){
		// The provider is queried only for code 1000 and only when nothing is cached.
		if (icon == 1000 && calorie == null){
			int cal = 0;
			Uri uri = Uri.parse("content://dev.alvilix.calorienote.db_provider/myNote");
			try {
				// addEx is true unless getText for CALORIENOTE_ADD_EX and unit returns an empty
				// string.
				boolean addEx = true;
				if (getText(Compo.CALORIENOTE_ADD_EX,unit).equals(""))
					addEx = false;
				Cursor c = mContext.getContentResolver().query(uri, null,"date like ?",
						new String[]{valueAry.get(0).date + "%"},null);
				boolean isEof = c.moveToFirst();
				while (isEof) {
					// entries whose column 5 is 5 are counted only when addEx is set
					if (addEx){
						cal = cal + c.getInt(4);
					}else{
						if (c.getInt(5) != 5)
							cal = cal + c.getInt(4);
					}
					Log.d("_____db_provider","id:" + c.getInt(0)+" date:" + c.getString(1) 
							+" icon:" + c.getInt(2)+" name:" + c.getString(3)
							+" cal:" + c.getInt(4) + " bld:" + c.getInt(5));
					isEof = c.moveToNext();
				}
				// The total is cached only on success. On any exception the method returns dashes
				// without caching, so the next call queries again.
				calorie = String.valueOf(cal);
				c.close();
			}catch(Exception e){
				e.printStackTrace();
				return "--------";
			}
		}
		return calorie;
	}
	public String getUnitString() {
		return (icon == 1000)?"kcal":"";
	}

	@Override
	public int getEditItemsViewID() {
		return (icon == 1000)?R.layout.edit_items_calorienote:R.layout.edit_items_title;
	}

	@Override
	public void setEditItemsViewData(View view,boolean editMode) {
		if(!editMode){
			TextView tvMessage = (TextView)view.findViewById(R.id.tv_alert);
			tvMessage.setVisibility(View.GONE);			
		}else{
			TextView tvMessage = (TextView)view.findViewById(R.id.tv_alert);
			tvMessage.setText(R.string.alert_01);
		}		
		EditText etTitle = (EditText)view.findViewById(R.id.et_title);
		etTitle.setText(title);
		// The title field is display-only here, and onRecEditItems never reads it back.
		etTitle.setFocusable(false);
		etTitle.setClickable(false);
		etTitle.setCursorVisible(false);
		if(icon == 1000)setAddEx(view);
	}
	/**
	 * Sets the two toggle buttons as mirror images. With addEx set, the on button gets
	 * reminder_off and gray text while the off button gets reminder_on and white text; without
	 * addEx the styles are swapped.
	 */
	public void setAddEx(View view){
		boolean addEx = true;
		if (getText(Compo.CALORIENOTE_ADD_EX,unit).equals(""))
			addEx = false;
		Button btnOn = (Button)view.findViewById(R.id.btn_addex_on);
		Button btnOff = (Button)view.findViewById(R.id.btn_addex_off);
		if(addEx){
			btnOn.setBackgroundResource(R.drawable.reminder_off);
			btnOn.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
			btnOff.setBackgroundResource(R.drawable.reminder_on);
			btnOff.setTextColor(0xffffffff);
		}else{
			btnOn.setBackgroundResource(R.drawable.reminder_on);
			btnOn.setTextColor(0xffffffff);
			btnOff.setBackgroundResource(R.drawable.reminder_off);
			btnOff.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
		}	
	}
	@Override
	public void onRecEditItems(View view) {
		// Clearing the cache makes the next getCalString call query the provider again, so a
		// changed add setting shows on the next bind.
		calorie = null;
	}

	@Override
	public View getInputView(Context mContext) {
		return null;
	}

	@Override
	public void setInputViewData(View view) {
	}

	@Override
	public void setListData(int position, View convertView) {
	}

	@Override
	public void onRecord(View view) {
	}

	@Override
	public boolean hasInputView() {
		return false;
	}

	@Override
	public boolean iconIsSelectable() {
		return false;
	}

	/**
	 * Compares launcher activities against option rather than getPackageName, returning true at
	 * the first activity whose package name matches.
	 */
	public boolean isInstalled(Context context) {
		boolean flag = false;
		List<ApplicationInfo> infolist;
		infolist = new ArrayList<ApplicationInfo>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : appList) {
			ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo.packageName.equals(option)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * The returned class name begins with a dot, so it is meant to be read relative to the
	 * matching getPackageName value; unknown icon codes give empty strings from all three lookups.
	 */
	public String getClassName() {
		String className = "";
		switch (icon) {
		case 1000:
			className = ".CalorieNoteActivity";
			break;
		case 1001:
			className = ".WeightCheckerActivity";
			break;
		case 1002:
			className = ".MainActivity";
			break;
		default:
			break;
		}
		return className;
	}
	public String getPackageName() {
		String packageName = "";
		switch (icon) {
		case 1000:
			packageName = "dev.alvilix.calorienote";
			break;
		case 1001:
			packageName = "dev.alvilix.weightchecker";
			break;
		case 1002:
			packageName = "dev.alvilix.exercisechecker";
			break;
		default:
			break;
		}
		return packageName;	
	}
	public String getAppName() {
		String appName = "";
		switch (icon) {
		case 1000:
			appName = "カロリーノート";
			break;
		case 1001:
			appName = "体重チェッカー";
			break;
		case 1002:
			appName = "エクササイズチェッカー";
			break;
		default:
			break;
		}
		return appName;
	}

	@Override
	public String getInfo() {
		String appName = "";
		switch (icon) {
		case 1000:
			appName = "カロリーノート";
			break;
		case 1001:
			appName = "体重チェッカー";
			break;
		case 1002:
			appName = "エクササイズチェッカー";
			break;
		default:
			break;
		}
		// Uses the same icon-to-name mapping as getAppName; code 1000 gets an extra note pointing
		// to the calorie display setting.
		String info = "コンポTYPE：ランチャー\n用途："+appName+"を起動します。（要インストール）";
		if (icon == 1000) 
			info += " ※上にある表示カロリーの設定をご確認ください。";		
		return info;
	}
}
