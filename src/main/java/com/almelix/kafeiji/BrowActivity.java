/*
 * Shows two pages in a CustomViewPager: an expression fragment at index 0 and a downloadexpression
 * fragment at index 1. Tapping one of the two tab TextViews selects its page and swaps the tabs'
 * background colours.
 */
package com.almelix.kafeiji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.almelix.fragment.downloadexpression;
import com.almelix.fragment.expression;
import com.almelix.view.CustomViewPager;

import java.util.ArrayList;

public class BrowActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title,tv_mebrow,tv_downloadbrow;
	private CustomViewPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow);
		initview();
		setListener();
	}
  private void setListener() {
	  tv_mebrow.setOnClickListener(this);
	  tv_downloadbrow.setOnClickListener(this);
}
private void initview() {
	//标题
	tv_title=(TextView) findViewById(R.id.tv_title);
	//下面左侧的部分
	tv_mebrow=(TextView) findViewById(R.id.tv_mebrow);
	//下面的部分
	tv_downloadbrow=(TextView) findViewById(R.id.tv_downloadbrow);
	tv_title.setText("我家的咖啡机");
	// The list must exist before InitViewPager fills it. The adapter keeps a reference to this
	// same list.
	fragmentList = new ArrayList<Fragment>();
	//viewpager
	mViewPager=(CustomViewPager) findViewById(R.id.mviewpager);
	InitViewPager();
}
  
private void InitViewPager(){
	// Clearing first keeps repeated calls from appending duplicate pages.
	fragmentList.clear();//;先清除
	downloadexpression down=new downloadexpression();
	expression  expressi=new expression();//要跳转的fragment
	// The order in which pages are added sets their indexes. These must match the setCurrentItem
	// values in onClick.
	fragmentList.add(expressi);
	fragmentList.add(down);
	mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
	
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mebrow:
			// The selected tab turns white and the other turns the borw colour. Colours change
			// only here, on tab taps.
			tv_mebrow.setBackgroundColor(getResources().getColor(R.color.white));
			tv_downloadbrow.setBackgroundColor(getResources().getColor(R.color.borw));
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_downloadbrow:
			tv_mebrow.setBackgroundColor(getResources().getColor(R.color.borw));
			tv_downloadbrow.setBackgroundColor(getResources().getColor(R.color.white));
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}
		
	/**
	 * Serves pages straight from the list it is given. The one-argument constructor leaves the
	 * list null, so getItem and getCount need the two-argument form.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	    private ArrayList<Fragment> fragmentList;
	    public MyFragmentPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> mFragments){
	        super(fm);
	        fragmentList=mFragments;
	    }
	    @Override
	    public Fragment getItem(int arg0) {
	        return fragmentList.get(arg0);
	    }

	    @Override
	    public int getCount() {
	        return fragmentList.size();
	    }

	}

}
