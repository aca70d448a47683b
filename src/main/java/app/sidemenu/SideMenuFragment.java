/*
 * Drives a side menu of seven buttons that change the main screen. Buttons 1 to 4 open contact,
 * help, settings or tutorial screens on top of the activity's current section stack. They use two
 * static fields that all instances share: selectedMenu is compared with each item's number, and
 * menuPushed records that a menu screen is on top, so the next choice pops that screen first.
 * Button 5 downloads a PDF into app storage and opens it in a viewer. Button 6 shows a sign-in
 * screen, and button 7 unwinds the section back to the dashboard.
 */
package app.sidemenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import app.recovery.SignInFragment;
import app.contactus.ContactUsFragment;
import app.dashboard.DashboardFragment;
import app.help.HelpFragment;
import app.settings.SettingsFragment;
import app.tutorial.TutorialPagerFragment;
import app.ui.activity.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.widget.CustomTextView;
import app.util.UiUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.UUID;

import roboguice.inject.InjectView;

public class SideMenuFragment extends BaseFragment {
	/**
	 * Each of items 1 to 4 does nothing when this already equals its number.
	 */
	public static int selectedMenu;
	/**
	 * True while a screen opened from this menu sits on top of the current section stack. Because
	 * it is static, it outlives any one fragment instance.
	 */
	public static boolean menuPushed=false;

	@InjectView(R.id.btn_menu3)
	private CustomTextView menu3Button;

	@InjectView(R.id.btn_menu1)
	private CustomTextView menu1Button;

	@InjectView(R.id.btn_menu2)
	private CustomTextView menu2Button;

	@InjectView(R.id.img)
	private ImageView logoImage;

	@InjectView(R.id.btn_menu4)
	private CustomTextView menu4Button;

	@InjectView(R.id.btn_menu5)
	private CustomTextView menu5Button;

	@InjectView(R.id.btn_menu6)
    private CustomTextView menu6Button;

	@InjectView(R.id.btn_menu7)
	private CustomTextView menu7Button;

	public static SideMenuFragment newInstance() {
		return new SideMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the root of the menu layout are not
		// applied.
		return inflater.inflate(R.layout.fragment_custom_sidemenu, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    protected void initViews(){
		// All seven buttons send their clicks to this fragment's onClick, where the view id
		// chooses the action.
		menu1Button.setOnClickListener(SideMenuFragment.this);
		menu2Button.setOnClickListener(SideMenuFragment.this);
		menu3Button.setOnClickListener(SideMenuFragment.this);
		menu4Button.setOnClickListener(SideMenuFragment.this);
		menu5Button.setOnClickListener(SideMenuFragment.this);
		menu6Button.setOnClickListener(SideMenuFragment.this);
		menu7Button.setOnClickListener(SideMenuFragment.this);

    }

	/**
	 * With no network, this hides the progress indicator and shows a dialog. Its Retry button runs
	 * this check again before closing, so a new dialog appears while the network is still down.
	 * With a network, it shows the progress indicator.
	 */
	public void checkNetworkConnection() {
		if(!UiUtils.isNetworkAvailable(getBaseActivity(),false)){
			hideProgress();
			SweetAlertDialog dialog=new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.NORMAL_TYPE);
			dialog.showCancelButton(false)
					.setTitleText(getString(R.string.no_network_access))
					.setContentText(getString(R.string.internet_connection_error))
					.setConfirmText(getString(R.string.retry))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							checkNetworkConnection();
							sweetAlertDialog.cancel();
						}
					});
			dialog.show();
		}else{
			showProgress();
		}
	}

	@Override
	public void onClick(View v){
		BaseActivity baseActivity;
		String tag;
		BaseFragment fragment;

		switch (v.getId()) {
			case R.id.btn_menu1:
				if (selectedMenu != 1) {

					// Pops the earlier menu screen first, so menu screens replace one another
					// instead of piling up in the section.
					if (menuPushed) {
						getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).pop();
					}
					menuPushed = true;

					// Stops without opening anything if the section has no stack or the stack is
					// empty after the pop. menuPushed stays true in that case.
					if (getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection) == null || getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size() < 1) {
						return;
					}

					baseActivity = getBaseActivity();
					// The new screen goes into the same section, which is keyed by the section
					// name.
					tag = getBaseActivity().currentSection;
					// Add New Tab


					fragment = ContactUsFragment.newInstance();
					baseActivity.openTab(tag, fragment);

				}

				break;

			case R.id.btn_menu2:
				if (selectedMenu != 2) {
					if (menuPushed) {
						getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).pop();
					}
					menuPushed = true;
					if (getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection) == null || getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size() < 1) {
						return;
					}

					baseActivity = getBaseActivity();
					tag = getBaseActivity().currentSection;

					// Add New Tab
					fragment = HelpFragment.newInstance();
					baseActivity.openTab(tag, fragment);

				}
				break;

			case R.id.btn_menu3:
				if (selectedMenu != 3) {
					if (menuPushed) {
						getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).pop();
					}
					menuPushed = true;

					if (getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection) == null || getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size() < 1) {
						return;
					}

					baseActivity = getBaseActivity();
					tag = getBaseActivity().currentSection;

					// Add New Tab
					fragment = SettingsFragment.newInstance();
					baseActivity.openTab(tag, fragment);
				}

				break;

			case R.id.btn_menu4:
				if (selectedMenu != 4) {
					if (menuPushed) {
						getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).pop();
					}
					menuPushed = true;

					if (getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection) == null || getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size() < 1) {
						return;
					}

					// Resets the shared static page index so the tutorial always opens at its
					// first page.
					TutorialPagerFragment.currentPage = 0;
					baseActivity = getBaseActivity();
					tag = getBaseActivity().currentSection;

					// Add New Tab
					fragment = new TutorialPagerFragment();
					baseActivity.openTab(tag, fragment);
				}

				break;

			case R.id.btn_menu5:
				// The address is fixed, and every tap downloads it again into a new file.
				downloadAndOpenPdf("https://downloads.example/uploads/files/sample.pdf");
				break;

            case R.id.btn_menu6:
                baseActivity = getBaseActivity();
                fragment = new SignInFragment();
                // Skips the section stacks and leaves menuPushed unchanged, unlike items 1 to 4.
                baseActivity.showFragmentIfNew(fragment);
                break;

			case R.id.btn_menu7:
				// Already on the dashboard with only its root fragment, so there is nothing to
				// unwind.
				if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.dashboard)) &&
						getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size() == 1) {
					return;
				}
				// Cleared so that the next menu choice does not pop a screen the unwinding below
				// has already left.
				menuPushed = false;
				// step back through the current section's fragment stack
				for (int i = 0; i < getBaseActivity().fragmentStacks.get(getBaseActivity().currentSection).size(); i++) {
					// size() is read again on every pass. If each call removes one entry, a stack
					// of 4 gets only two calls: at i=0 the size is 4, at i=1 it is 3, and then i=2
					// is not less than 2.
					getBaseActivity().navigateBackInTab();
				}
				// Makes the dashboard the current section before its fragment is shown.
				getBaseActivity().currentSection = getString(R.string.dashboard);
				baseActivity = getBaseActivity();

				fragment = DashboardFragment.newInstance();
				baseActivity.showFragmentIfNew(fragment);
				break;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Creates a new, randomly named .pdf file in a folder under the app's data directory and has
	 * Ion write the download into it. On success it opens the file through FileProvider, using the
	 * package name as the authority. A failure at any step shows an error toast.
	 */
	private void downloadAndOpenPdf(String url){
		final BaseActivity context = getBaseActivity();

		// The path is built by hand as the data directory plus data/<package>/files/attachments.
		File path = new File(Environment.getDataDirectory() + File.separator + "data"
				+ File.separator + context.getPackageName() + File.separator + "files/attachments");
		if (!path.exists()) {
			// mkdir creates only the last folder and its result is not checked, so the files
			// folder must already exist.
			path.mkdir();
		}


		// The UUID name means each call gets a fresh file, so the exists check below passes unless
		// the same name is already taken.
		File from = new File(path, UUID.randomUUID()+".pdf");
		Log.e("filePath",""+from.getAbsolutePath());

		if (!from.exists()) try {
			// createNewFile returns false only when the file appeared in the meantime. In that
			// case the else branch opens it without downloading.
			if(from.createNewFile()){
				Ion.with(context)
						.load(url)
						.write(from)
						.setCallback(new FutureCallback<File>() {
							@Override
							public void onCompleted(Exception e, File file) {
								// file can be null when the download fails, so it is checked
								// before logging and deleting.
								if(file!=null) {
									Log.d("File Size: ", "" + file.length());
								}

								if (e != null) {
									Toast.makeText(context, ""+getString(R.string.error), Toast.LENGTH_LONG).show();
									if (file != null) {
										// Removes the partly written file so a failed download
										// leaves nothing behind.
										file.delete();
									}
								} else {
									Toast.makeText(context, "File download complete", Toast.LENGTH_LONG).show();
									try {

										Intent intent = new Intent(Intent.ACTION_VIEW);
										// The extension is taken from the file URI, here "pdf",
										// and MimeTypeMap maps it to a MIME type for the viewer.
										String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
										String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

										// The read grant lets the receiving viewer open the
										// content URI, which it cannot do with a raw file path.
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

										// getUriForFile throws if no provider is declared with the
										// package name as authority or if it does not cover this
										// folder. That error is caught below and shown as a toast.
										intent.setDataAndType(FileProvider.getUriForFile(context, ""+context.getPackageName(), file), mimetype);
										// startActivity throws if no app can view the type, and
										// that case is also caught below.
										context.startActivity(intent);
									} catch (Exception ea) {
										ea.printStackTrace();
										Toast.makeText(context, ""+getString(R.string.error), Toast.LENGTH_LONG).show();
									}
								}

							}
						});
			}else{

				// Opens the existing file the same way as the download path does, but without
				// fetching it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(from).toString());
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				intent.setDataAndType(FileProvider.getUriForFile(context, ""+context.getPackageName(), from), mimetype);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, ""+getString(R.string.error), Toast.LENGTH_LONG).show();
		}
	}

}
