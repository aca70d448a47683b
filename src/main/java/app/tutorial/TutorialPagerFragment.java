/*
 * A pager adapter inflates one page per entry of the titles array and reads the text at the same
 * index. A single button is relabelled whenever the page changes. The static currentPage outlives
 * each instance, so the pager reopens on the last page seen unless a caller resets it. The finish
 * path checks whether this fragment tops the current section's stack, then either reuses the
 * dashboard section's top fragment or opens a new DashboardFragment.
 */
package app.tutorial;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Stack;

import app.dashboard.DashboardFragment;
import app.main.MainActivity;
import app.ui.activity.BaseActivity;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Tutorial shown after sign-in and from the menu: one page per app section (title and text from
 * R.array.tutorial_titles / tutorial_texts). Next pages through; on the last page the button
 * clears the tutorial, unlocks the drawer and opens the dashboard; opened from the drawer, it first
 * leaves its section's stack.
 */
public class TutorialPagerFragment extends BaseFragment {
    /**
     * Page the pager opens at. Callers reset it to 0; it follows the page shown.
     */
    public static int currentPage;

    View rootView;

    @InjectView(R.id.vp_tutorial)
    ViewPager tutorialPager;

    @InjectView(R.id.btn_tutorial_next)
    Button nextButton;

    /**
     * Parallel arrays: texts must hold at least as many entries as titles, because the page count
     * comes from titles and each page reads texts at the same position.
     */
    String[] titles;
    String[] texts;

    public TutorialPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tutorial_pager, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().showSubHeading();
        getToolbarController().setSubHeading(getString(R.string.tutorial));
    }

    @Override
    protected void initViews() {
        titles = getResources().getStringArray(R.array.tutorial_titles);
        texts = getResources().getStringArray(R.array.tutorial_texts);
        tutorialPager.setAdapter(new TutorialPagerAdapter());
        // The listener keeps the static page index and the button label in step with every page
        // change, whether swiped or set by the button.
        tutorialPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateNextButton();
            }
        });
        // ViewPager clamps an index beyond the last page, so a stale currentPage still opens a
        // valid page.
        tutorialPager.setCurrentItem(currentPage);
        // Sets the label for the opening page directly, without waiting for a page change event.
        updateNextButton();
        nextButton.setOnClickListener(this);
    }

    private boolean isLastPage() {
        // Anything from the last index up counts as last: with five titles, page 4 is last. With
        // no titles, length minus one is -1 and page 0 already counts as last.
        return tutorialPager.getCurrentItem() >= titles.length - 1;
    }

    private void updateNextButton() {
        nextButton.setText(isLastPage() ? R.string.go_to_dashboard : R.string.next);
    }

    @Override
    public void onClick(View v) {
        if (!isLastPage()) {
            // Moving one page triggers onPageSelected, which updates currentPage and the label.
            tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1);
        } else {
            preferences.setTutorialCleared(true);
            getMainActivity().setDrawerLocked(false);
            // The stack may be missing or empty, and the tutorial may not be on top, so the
            // dashboard reuse below only happens when this fragment is exactly the top entry.
            Stack<RoboFragment> stack = BaseActivity.fragmentStacks.get(BaseActivity.currentSection);
            if (stack != null && !stack.isEmpty() && stack.peek() == this) {
                // Opened from the drawer: the tutorial leaves its section's stack for the
                // dashboard that the dashboard section holds.
                stack.pop();
                MainActivity.fragmentPending = false;
                Stack<RoboFragment> dashboards = BaseActivity.fragmentStacks.get(getString(R.string.dashboard));
                // When the dashboard section already holds a fragment, it is reused and the method
                // returns without opening a new one.
                if (!dashboards.isEmpty()) {
                    getBaseActivity().replaceTabTop(getString(R.string.dashboard), dashboards.peek());
                    return;
                }
            }
            // Reached when the tutorial was not on top of its section's stack or when the
            // dashboard stack was empty. currentPage is not reset on this path.
            getBaseActivity().openTab(getString(R.string.dashboard), new DashboardFragment());
        }
    }

    /**
     * One page per title: the title and its text.
     */
    class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.row_tutorial_page, container, false);
            ((TextView) page.findViewById(R.id.tv_tutorial_title)).setText(titles[position]);
            ((TextView) page.findViewById(R.id.tv_tutorial_text)).setText(texts[position]);
            // The page is inflated unattached and then added here, because the adapter itself must
            // place each page in the container.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
