package com.lornetro.sharesocial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.List;

public class L91Share_Social {
	/**
	 * Esta funcion intenta hacerse fans de Latitud 91 en el facebook del
	 * usuario. Intentará primero lanzar la aplicacion nativa de facebook, si
	 * falla lanzará el navegador a la página de fans de facebook.
	 * 
	 * @param contexto
	 *            el contexto desde el que se llama con este método.
	 */
	public void Fan_On_Facebook(Context contexto) {
		/** Primero probamos con aplicación nativa de Facebook */
		Boolean Fallo = true;
		try {
			// getPackageInfo throws NameNotFoundException when the Facebook app is not installed.
			// That lands in the catch with Fallo still true, so the browser path runs instead.
			contexto.getPackageManager().getPackageInfo("com.facebook.katana",0);
			Intent facebookIntent;
			// Only "es" and "ca" pick the second profile. Any other value, including an empty
			// string, picks the first.
			if (!AppConfig_Obj.getInstance().web_lang.equals("es") && !AppConfig_Obj.getInstance().web_lang.equals("ca"))
				facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://profile/100000000000001"));
			else
				facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://profile/100000000000002"));
			contexto.startActivity(facebookIntent);
			// Fallo is cleared only after startActivity returns. An ActivityNotFoundException from
			// startActivity also leads to the browser fallback.
			Fallo = false;
		} catch (Exception e1) {
			Fallo = true;
		}
		if (Fallo) {
			/** Si no se puede lanzar la aplicación nativa, probamos con URI. */
			try {
				String Url_l91 = "https://www.facebook.com/ExampleBrand";
				if (AppConfig_Obj.getInstance().web_lang.equals("es") || AppConfig_Obj.getInstance().web_lang.equals("ca"))
					Url_l91 = "https://www.facebook.com/ExampleBrand.es";
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Url_l91));
				contexto.startActivity(facebookIntent);
			} catch (Exception e) {
				Log.i("L91MenuPanel.inicialize_dialog",
						"NO se puede lanzar URI de Facebook");
			}
		}
	}

	/**
	 * Esta funcion intenta hacerse fans de Latitud 91 en el twitter del
	 * usuario. Intentará primero lanzar la aplicacion nativa de twitter, si
	 * falla lanzará el navegador a la página de fans de twitter.
	 * 
	 * @param contexto
	 *            el contexto desde el que se llama con este método.
	 */
	public void Fan_On_Twitter(Context contexto) {
		/** Primero probamos con aplicación nativa */
		Boolean Fallo = true;
		try {
			Intent twitterIntent;
			if (!AppConfig_Obj.getInstance().web_lang.equals("es") && !AppConfig_Obj.getInstance().web_lang.equals("ca"))
				twitterIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://user?user_id=100000001"));
			else
				twitterIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://user?user_id=100000002"));
			contexto.startActivity(twitterIntent);
			Fallo = false;
		} catch (Exception e2) {
			Fallo = true;
		}
		if (Fallo) {
			/** Si no se puede lanzar la aplicación nativa, probamos con URI. */
			try {
				String Url_l91 = "http://twitter.com/examplebrand";
				if (AppConfig_Obj.getInstance().web_lang.equals("es") || AppConfig_Obj.getInstance().web_lang.equals("ca"))
					Url_l91 = "http://twitter.com/examplebrand_es";
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Url_l91));
				contexto.startActivity(twitterIntent);
			} catch (Exception e) {
				Log.i("L91Share_Social.Share_On_Twitter",
						"NO se puede lanzar URI de Twitter");
			}
		}
	}

	/** Compartir con la arquitectura de android...*/
	public void Share_General(String Url_l91, String Texto, Context contexto) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // When the task is reset from the launcher, the share target is cleared, so the user
            // comes back to this app rather than the share screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_TEXT, Texto + "- " + Url_l91);
            // createChooser always shows the picker, even if the user has chosen a default app for
            // text/plain.
            contexto.startActivity(Intent.createChooser(intent, contexto.getString(R.string.share_with)));
		} catch (Exception e2) {
			Log.e("L91Share_Social.Share_General", "Fallo al compartir");
		}
	}

	/**
	 * Esta función intentará compartir con facebook el texto y la url
	 * indicados. Primero se intentara lanzar la aplicación nativa (si está en
	 * el dispositivo). Si no se encuentra se lanzará el camino alternativo a
	 * URI.
	 * 
	 * @param Url_l91
	 *            la url que compartimos.
	 * @param Texto
	 *            el texto que compartimos.
	 * @param contexto
	 *            el contexto desde el cual se llama al método.
	 */
	public void Share_On_Facebook(String Url_l91, String Texto, Context contexto) {
		/** Primero probamos con aplicación nativa de Facebook */
		Boolean Fallo = true;
		try {
			contexto.getPackageManager().getPackageInfo("com.facebook.katana",
					0);
			Intent facebookIntent;
			if (!AppConfig_Obj.getInstance().web_lang.equals("es") && !AppConfig_Obj.getInstance().web_lang.equals("ca"))
				facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://profile/100000000000001"));
			else
				facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://profile/100000000000002"));
			facebookIntent.setType("text/plain");
			facebookIntent.putExtra(Intent.EXTRA_SUBJECT, Texto);
			facebookIntent.putExtra(Intent.EXTRA_TEXT, Url_l91);
			contexto.startActivity(facebookIntent);
			Fallo = false;
		} catch (Exception e1) {
			Fallo = true;
		}
		if (Fallo) {
			/** Si no se puede lanzar la aplicación nativa, probamos con URI. */
			try {
				// Url_l91 and Texto are encoded, so spaces, "&" and "#" stay in their parameter.
				String Url_Share = "https://m.facebook.com/sharer.php?u="
						+ Uri.encode(Url_l91) + "&t=" + Uri.encode(Texto);
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Url_Share));
				contexto.startActivity(facebookIntent);
			} catch (Exception e) {
				Log.i("L91MenuPanel.inicialize_dialog",
						"NO se puede lanzar URI de Facebook");
			}
		}
	}

	/**
	 * Esta función intentará compartir con twitter el texto y la url
	 * indicados. Primero se intentara lanzar la aplicación nativa (si está en
	 * el dispositivo). Si no se encuentra se lanzará el camino alternativo a
	 * URI.
	 * 
	 * @param Url_l91
	 *            la url que compartimos.
	 * @param Texto
	 *            el texto que compartimos.
	 * @param contexto
	 *            el contexto desde el cual se llama al método.
	 */

	public void Share_On_Twitter(String Url_l91, String Texto, Context contexto) {
		/** Primero probamos con aplicación nativa */
		Boolean Fallo = true;

		try {

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, Texto);
			share.putExtra(
					Intent.EXTRA_TEXT,
					Texto + " - " + Url_l91);

			// Find the Twitter client :
			PackageManager pm = contexto.getPackageManager();
			// This lists every activity that accepts a text/plain ACTION_SEND. The loop then picks
			// the Twitter one by its class name.
			List<ResolveInfo> lract = pm.queryIntentActivities(share, 0);

			for (final ResolveInfo app : lract) {
				// Only this exact class name matches. If no entry matches, Fallo stays true and
				// the web intent is used.
				if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {

					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// setComponent sends the intent straight to that activity, skipping the
					// chooser. NEW_TASK starts it in its own task.
					share.setComponent(name);
					contexto.startActivity(share);
					Fallo = false;

					// The loop stops at the first match, so the post screen opens only once.
					break;
				}
			}

		} catch (Exception e2) {
			Fallo = true;
		}

		if (Fallo) {

			/** Si no se puede lanzar la aplicación nativa, probamos con URI. */
			try {
				// The separator is written as %20-%20 so the tweet matches the " - " format of the
				// native path. Texto and Url_l91 are encoded.
				String Url_Share = "http://twitter.com/intent/tweet?status="
						+ Uri.encode(Texto) + "%20-%20" + Uri.encode(Url_l91);
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Url_Share));
				contexto.startActivity(twitterIntent);
			} catch (Exception e) {
				Log.i("L91Share_Social.Share_On_Twitter",
						"NO se puede lanzar URI de Twitter");
			}
		}
	}
}
