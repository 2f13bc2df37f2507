/*
 * Lets the user pick a city from a fixed list and type a keyword, then stores both through
 * AttributeManager when save is pressed. The current values are loaded into the widgets at start,
 * and the dash placeholder stands for "no city". The placeholder is stored as an empty string.
 * Once the window is attached, it is centred and widened.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AreaActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_area);
		
		hintText = (TextView) findViewById(R.id.hinttext);
		saveBt = (Button) findViewById(R.id.savebt);
		clearBt = (Button) findViewById(R.id.clearbt);
		msgContent = (EditText) findViewById(R.id.contentedit);
		countryBt = (Button) findViewById(R.id.countrybt);
		// Index 0 is the same dash placeholder used for "no city", so picking it in the dialog
		// counts as clearing the city on save.
		final String[] countryItems = new String[]{"- - - - - -","臺北市","新北市","桃園市","臺中市","臺南市","高雄市","基隆市","新竹市","嘉義市","新竹縣","苗栗縣","彰化縣","南投縣","雲林縣","嘉義縣","屏東縣","宜蘭縣","花蓮縣","臺東縣","澎湖縣","金門縣","連江縣"};
		
		attributeManager = AttributeManager.getInstance(this);
		String area = attributeManager.getAreaCity();
		// getAreaCity turns the seeded "0" or a missing value into "", so a fresh install shows
		// the placeholder.
		if(area.equals(""))
		{
			countryBt.setText("- - - - - -");
		}
		else
		{
			countryBt.setText(area);
		}
		String content = attributeManager.getAreaKeyword();
		msgContent.setText(content);
		
		countryBt.setOnClickListener((view) -> {
			// The item callback only changes the button text from the chosen index; nothing is
			// stored until save.
			new AlertDialog.Builder(this).setTitle(null).setItems(countryItems, (dialog, which) -> countryBt.setText(countryItems[which])).show();
		});
		
		// Clear resets only the widgets; the stored values stay as they were unless save follows.
		clearBt.setOnClickListener((view) -> {
			countryBt.setText("- - - - - -");
			msgContent.setText("");
		});
		
		saveBt.setOnClickListener((view) -> {
			// The placeholder is saved as "" rather than as the dash text, so getAreaCity reads
			// back an empty city.
			if(countryBt.getText().toString().equals("- - - - - -"))
			{
				attributeManager.setAreaCity("");
			}
			else
			{
				attributeManager.setAreaCity(countryBt.getText().toString());
			}
			// The keyword is saved exactly as typed, including an empty string.
			attributeManager.setAreaKeyword(msgContent.getText().toString());
			finish();
		});
	}

	AttributeManager attributeManager;
	TextView hintText;
	Button saveBt;
	Button clearBt;
	EditText msgContent;
	Button countryBt;

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// This runs after attach, when the decor view carries window layout params;
		// updateViewLayout applies the new gravity and width.
		View view = this.getWindow().getDecorView();
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER;
		// The window spans the full display width, for example 1080 px on a 1080 px screen.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		this.getWindowManager().updateViewLayout(view, layoutParams);
	}

	@Override
	public void onClick(View v) {
	}
}
