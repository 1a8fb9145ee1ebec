package unnamed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobeemonaco.R;

import unnamed.ApiClient.Response;

import java.util.ArrayList;

import ui.view.Progress;

/**
 * Boîte de dialogue permettant à l'utilisateur d'envoyer un message au support en choisissant
 * un sujet.
 */
public class ContactDialogFragment extends BaseDialogFragment {

	private Progress progress;
	private Spinner subjectSpinner;
	private EditText messageText;
	private View sendButton;

	private TicketSubjectAdapter subjectAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subjectAdapter = new TicketSubjectAdapter(host);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.df_contact, container, false);
		progress = (Progress) root.findViewById(R.id.progress);
		subjectSpinner = (Spinner) root.findViewById(R.id.spinner);
		messageText = (EditText) root.findViewById(R.id.text);
		sendButton = root.findViewById(R.id.button);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		subjectSpinner.setAdapter(subjectAdapter);
		// The loader ids are arbitrary but must stay distinct from each other within this
		// fragment's LoaderManager.
		getLoaderManager().initLoader(124578, null, subjectsCallbacks);
		getDialog().setCanceledOnTouchOutside(false);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean canSend = true;
				Choice subject = (Choice) subjectSpinner.getSelectedItem();
				// The placeholder choice has no id, so an empty id, like an empty spinner, means no
				// real subject has been chosen.
				if (subject == null || TextUtils.isEmpty(subject.id)) {
					// Signalement de l'incorrection du sujet sélectionné
					ViewAnimations.shake(subjectSpinner);
					canSend = false;
				}
				String text = messageText.getText().toString();
				if (TextUtils.isEmpty(text)) {
					// Signalement du champ vide
					ViewAnimations.shake(messageText);
					canSend = false;
				}
				if (canSend) {
					Bundle args = new Bundle();
					args.putString("subjectId", subject.id);
					args.putString("content", text);
					// restartLoader, not initLoader, so each tap sends again with the new
					// arguments instead of reusing the previous result.
					getLoaderManager().restartLoader(121458, args, sendCallbacks);
				}
			}
		});
	}

	private final LoaderCallbacks<Response<ArrayList<Choice>>> subjectsCallbacks;
	{
		subjectsCallbacks = new LoaderCallbacks<Response<ArrayList<Choice>>>() {

			@Override
			public Loader<Response<ArrayList<Choice>>> onCreateLoader(int id, Bundle args) {
				progress.setText(R.string.default_progress);
				progress.fadeIn(true);
				return new ReviewListLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host));
			}

			@Override
			public void onLoadFinished(Loader<Response<ArrayList<Choice>>> loader,
					Response<ArrayList<Choice>> response) {
				progress.fadeOut(true);
				if (response.success) {
					// Ajout d'un premier choix invitant à sélectionner un sujet, si le premier
					// élément reçu est un sujet réel
					if (response.data != null && (response.data.isEmpty() || !TextUtils.isEmpty(response.data.get(0).id))) {
						// The placeholder is added when the list is empty or the server does not
						// already send an id-less first entry, so there is never more than one.
						response.data.add(0,
								new Choice(host.getString(R.string.dialog_select_subject)));
					}
					subjectAdapter.items.clear();
					if (response.data != null) {
						subjectAdapter.items.addAll(response.data);
					}
					subjectAdapter.notifyDataSetChanged();
				} else {
					// Closes the dialog when subjects cannot be loaded, since a message cannot be
					// sent without them.
					dismissAllowingStateLoss();
				}
			}

			@Override
			public void onLoaderReset(Loader<Response<ArrayList<Choice>>> loader) {
				// Rien à faire dans cette méthode
			}
		};
	}

	private final LoaderCallbacks<Response<Void>> sendCallbacks;
	{
		sendCallbacks = new LoaderCallbacks<Response<Void>>() {

			@Override
			public Loader<Response<Void>> onCreateLoader(int id, Bundle args) {
				progress.setText(R.string.dialog_send_message);
				progress.fadeIn(true);
				return new FilteredLoader(host, Session.getSavedEmail(host),
						Session.getSavedToken(host), args.getString("subjectId"),
						args.getString("content"));
			}

			@Override
			public void onLoadFinished(Loader<Response<Void>> loader, Response<Void> response) {
				progress.fadeOut(true);
				// On failure the dialog stays open with its text intact so the user can try again.
				if (response.success) {
					dismissAllowingStateLoss();
					host.showMessage(R.string.dialog_message_sended);
				}
			}

			@Override
			public void onLoaderReset(Loader<Response<Void>> loader) {
				// Rien à faire dans cette méthode
			}
		};
	}
}
