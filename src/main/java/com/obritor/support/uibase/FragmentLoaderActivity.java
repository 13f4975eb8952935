/*
 * Hosts one fragment, named by class in the launching Intent, inside a generic activity with an
 * optional title, status-bar colour and layout. startFragment packs the class and optional values
 * into extras and starts this activity for result with request code 2. onCreate reads them back,
 * instantiates the fragment and places it in R.id.content. Activity results are forwarded to that
 * fragment.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obritor.dogfood.R;

public class FragmentLoaderActivity extends BaseActivity
{
	Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A view extra is present only when startFragment received a second int; a custom layout
		// must still contain R.id.content for the fragment to be placed.
		if (getIntent().getIntExtra("view", -1) != -1)
		{
			setContentView(getIntent().getIntExtra("view", 0));
		} else
		{
			setContentView(R.layout.ui_fragment_loader);
		}
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setStatusBarTintColor(getIntent().getIntExtra("color", getColors(R.color.main)));
		loadFagment((Class<?>) getIntent().getSerializableExtra("fragment1"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (fragment != null)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void startFragment(Activity mAct, Class<?> fragment, int... colorAndLayout)
	{
		Intent intent = new Intent(mAct, FragmentLoaderActivity.class);
		startFragment(intent, mAct, null, fragment, colorAndLayout);
	}

	public static void startFragment(Intent intent, Activity mAct, String titleName, Class<?> fragment, int... colorAndLayout)
	{
		if (titleName != null && !"".equals(titleName))
		{
			intent.putExtra("title", titleName);
		}
		intent.putExtra("fragment1", fragment);
		// The first int is the colour and the second the layout; for example, startFragment(act,
		// F.class, c) stores only color, so onCreate falls back to the default loader layout.
		if (colorAndLayout != null && colorAndLayout.length != 0)
		{
			intent.putExtra("color", colorAndLayout[0]);
			if (colorAndLayout.length > 1)
			{
				intent.putExtra("view", colorAndLayout[1]);
			}
		}
		mAct.startActivityForResult(intent, 2);
	}

	private void loadFagment(Class<?> fragmentClass)
	{
		if (fragmentClass != null)
		{
			try
			{
				fragment = (Fragment) fragmentClass.newInstance();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (fragment != null)
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			}
		}
	}
}
