package com.mirelix.French;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.entitlement.exceptions.EntitlementException;
import com.mirelix.French.library.CoverAdapter;
import com.mirelix.French.library.CoverGridView;
import com.mirelix.French.library.CoverGroup;
import com.mirelix.French.library.model.LibraryViewModel;
import com.mirelix.French.library.operation.LibraryUpdate;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.library.operation.SignOut;
import com.mirelix.French.library.preview.FolioPreviewProvider;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The library screen, the app's launcher: a search field over the grid of covers, and sign-in
 * (while signed out) or sign-out (while signed in) in the options menu. Each start updates the
 * library from its feed, and so does each sign-in.
 */
public class LibraryActivity extends Activity
{
	@Inject
	OperationManager _operationManager;
	@Inject
	FolioPreviewProvider _previewProvider;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	BackgroundExecutor _executor;

	private LibraryViewModel _viewModel;
	private CoverAdapter _adapter;

	/** Sign-in changes come from worker threads; the menu is rebuilt on the UI thread. */
	private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(final Boolean isAuthenticated)
		{
			// The update gives the folios the signed-in reader's entitlements.
			if (isAuthenticated)
			{
				_operationManager.start(new LibraryUpdate());
			}
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					invalidateOptionsMenu();
				}
			});
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		setContentView(R.layout.library);

		_viewModel = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class);
		_adapter = new CoverAdapter(this, _viewModel, _previewProvider, _viewModel.getDisplayableFolios());
		((CoverGridView) findViewById(R.id.grid)).setAdapter(_adapter);

		// The view model keeps the constraint for every later update; the filter runs one now.
		((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}

			@Override
			public void afterTextChanged(final Editable text)
			{
				_viewModel.setFilterConstraint(text.toString());
				_adapter.getFilter().filter(text.toString());
			}
		});

		_entitlementService.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

		// The stored library shows at once; the update then brings it in line with the feed.
		_viewModel.updateDisplayableFoliosAsync();
		_operationManager.start(new LibraryUpdate());
	}

	@Override
	protected void onDestroy()
	{
		_entitlementService.getAuthenticationChangedSignal().remove(_authenticationChangedHandler);

		// The covers, shown or kept for reuse by the grid, give their previews back to the bitmap pool.
		List<View> rows = new ArrayList<View>();
		((CoverGridView) findViewById(R.id.grid)).reclaimViews(rows);
		for (View row : rows)
		{
			for (int i = 0; row instanceof CoverGroup && i < ((CoverGroup) row).getNumColumns(); i++)
			{
				((CoverGroup) row).getCoverView(i).setFolio(null);
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.library, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		boolean signedIn = _entitlementService.isAuthenticated();
		menu.findItem(R.id.signIn).setVisible(!signedIn);
		menu.findItem(R.id.signOut).setVisible(signedIn);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == R.id.signIn)
		{
			showAuthentication();
			return true;
		}
		if (item.getItemId() == R.id.signOut)
		{
			SignOut op = MainApplication.getApplication().getApplicationGraph().get(SignOut.class);
			_operationManager.start(op);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for user name and password; OK signs in off the UI thread, and a refusal's message is
	 * shown.
	 */
	public void showAuthentication()
	{
		final View form = getLayoutInflater().inflate(R.layout.sign_in, null);
		new AlertDialog.Builder(this)
				.setTitle(R.string.signInDialogTitle)
				.setView(form)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						final String userName = ((EditText) form.findViewById(R.id.userName)).getText().toString();
						final String password = ((EditText) form.findViewById(R.id.password)).getText().toString();
						_executor.execute(new Runnable()
						{
							@Override
							public void run()
							{
								signIn(userName, password);
							}
						});
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void signIn(final String userName, final String password)
	{
		try
		{
			_entitlementService.signIn(userName, password);
		}
		catch (final EntitlementException e)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isFinishing())
					{
						new AlertDialog.Builder(LibraryActivity.this)
								.setTitle(R.string.signInFailedTitle)
								.setMessage(e.getMessage())
								.setPositiveButton(android.R.string.ok, null)
								.show();
					}
				}
			});
		}
	}
}
