package com.branovex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branovex.common.BaseActivity;

public class TutorialActivity extends BaseMyBabyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		// Added only on first creation. On recreation the manager restores the fragment, and
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.tutorial_activity_container,
					new TutorialFragment()).commit();
		}
	}

	public static class TutorialFragment extends BaseActivity.BaseFragment {

		TutorialPagerAdapter mSectionsPagerAdapter;
		ViewPager mViewPager;

		public TutorialFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View v = inflater.inflate(R.layout.tutorial_fragment, container, false);
			setViewBackground(v.findViewById(R.id.tutorial_layout), R.drawable.n_tutorial_bg);
			// set up pager with tutorial images
			mViewPager = (ViewPager) v.findViewById(R.id.tutorial_image_pager);

			// Create the adapter that will return a fragment for each of the 3
			// primary sections of the activity.
			mSectionsPagerAdapter = new TutorialPagerAdapter(getActivity().getSupportFragmentManager());

			// Set up the ViewPager with the sections adapter.
			mViewPager.setAdapter(mSectionsPagerAdapter);
			return v;
		}


		/**
		 * Class for tutorial pages of view pager
		 */
		public static class OneTutorialStepHolderFragment extends Fragment {
			/**
			 * The fragment argument
			 */
			private static final String ARG_STEP_NUMBER = "step_number";

			/**
			 * Constructs fragment with passed number
			 *
			 * @param stepNumber number of step
			 */
			public static OneTutorialStepHolderFragment newInstance(int stepNumber) {
				OneTutorialStepHolderFragment fragment = new OneTutorialStepHolderFragment();
				Bundle args = new Bundle();
				args.putInt(ARG_STEP_NUMBER, stepNumber);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

				View v = inflater.inflate(R.layout.tutorial_one_step, container, false);

				// A missing argument falls back to step 0: the first step text and the first dot
				// lit.
				int stepNumber = 0;
				if (getArguments() != null && getArguments().containsKey(ARG_STEP_NUMBER)) {
					stepNumber = getArguments().getInt(ARG_STEP_NUMBER);
				}

				ImageView stepImage = (ImageView) v.findViewById(R.id.tutorial_one_step_image);
				TextView stepText = (TextView) v.findViewById(R.id.tutorial_one_step_text);
				// The adapter passes positions 0..2. Page 0 and any unexpected value take the
				// default branch, and position 1 shows step 2 text.
				switch (stepNumber) {
					case 1:
						BaseActivity.setTextToTextView(stepText, R.string.tutorial_step2_text);
						//TODO Change back ground image
						stepImage.setImageResource(R.drawable.n_tutorial_image);
						break;
					case 2:
						BaseActivity.setTextToTextView(stepText, R.string.tutorial_step3_text);
						//TODO Change back ground image
						stepImage.setImageResource(R.drawable.n_tutorial_image);
						break;
					default:
						//TODO Change back ground image
						BaseActivity.setTextToTextView(stepText, R.string.tutorial_step1_text);
						stepImage.setImageResource(R.drawable.n_tutorial_image);
				}
				//add indicators
				Context ctx = getActivity();
				// 7 dp on each side, so adjacent dots sit 14 dp apart.
				int px1 = Math.round(MyBabyApp.convertDpToPixel(7)); //paddings
				// Three dots, matching getCount. The dot whose index equals stepNumber is the
				// active one.
				for (int i = 0; i < 3; i++) {
					ImageView indicator = new ImageView(ctx);
					indicator.setImageResource((i == stepNumber) ? R.drawable.n_pagecontroll_dot_act : R.drawable.pagecontroll_dot_normal);
					// 138 of 255 is about 54% opacity.
					if (i != stepNumber) indicator.setAlpha(138); //54% of opacity
					LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					indicatorParams.gravity = Gravity.CENTER_VERTICAL;
					indicatorParams.rightMargin = px1;
					indicatorParams.leftMargin = px1;
					indicator.setLayoutParams(indicatorParams);
					// Dots are added on every call. The layout is newly inflated each time, so
					// they do not pile up.
					LinearLayout indicatorLayout = (LinearLayout) v.findViewById(R.id.tutorial_one_step_indicator);
					indicatorLayout.addView(indicator);
				}
				final Button button = (Button) v.findViewById(R.id.tutorial_one_ste_button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click can arrive after detaching, when getActivity returns null.
						Activity a = getActivity();
						if (a != null) {
							a.finish();
						}
					}
				});
				return v;
			}

		} // class OneTutorialStepHolderFragment

		/**
		 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
		 * one of the sections/tabs/pages.
		 */
		public class TutorialPagerAdapter extends FragmentPagerAdapter {

			TutorialPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				// getItem is called to instantiate the fragment for the given page.
				// Return a OneTutorialStepHolderFragment with the page number
				// as its lone argument.
				return OneTutorialStepHolderFragment.newInstance(position);
			}

			/**
			 * Must match the three dots and the step cases in OneTutorialStepHolderFragment.
			 */
			@Override
			public int getCount() {
				// Show 3 total pages.
				return 3;
			}
		} // class TutorialPagerAdapter

	} // class TutorialFragment
} // class TutorialActivity
