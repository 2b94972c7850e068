/*
 * Checks the launcher screen. It renders and shows the three entry points, each entry starts the
 * right next screen, and a role key already stored in shared preferences sends a fresh launch
 * straight to that role's home. Activities are driven through helpers inherited from AppTestCase,
 * and the started intents are read from Robolectric's shadows.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caltarel.worker.decorate.WorkActivity;

public class MainActivityTest extends AppTestCase {

	/** README's start command: the launcher's screen as a PNG. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startsOnTheLauncher() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		View screen = main.getWindow().getDecorView();
		// Measuring and laying out the decor view at exactly 480x800 gives it a size without a
		// real window, so drawing into a bitmap of the same size captures the whole screen.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("launcher screen: " + png);
		// isShown is true only when the view and every ancestor are visible, so this checks more
		// than each view's own visibility flag.
		for (int id : new int[] { R.id.user_iv, R.id.worker_iv, R.id.visitor_tv }) {
			assertTrue(main.findViewById(id).isShown());
		}
	}

	@Test
	public void entriesOpenLoginForEachRoleAndTheVisitorHome() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.user_iv);
		// The LoginSign extra tells the login screen which role it serves: "1" after the user
		// entry and "2" after the worker entry.
		assertEquals("1", next(main, LoginActivity.class).getIntent().getStringExtra("LoginSign"));
		click(main, R.id.worker_iv);
		assertEquals("2", next(main, LoginActivity.class).getIntent().getStringExtra("LoginSign"));
		click(main, R.id.visitor_tv);
		next(main, VisitorBrowseActivity.class);
	}

	@Test
	public void aSavedRoleOpensItsHome() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		// Storing a value under laborPartyId and then launching a second MainActivity must forward
		// it to UserActivity.
		main.getSharedPreferences("laborPartyIdxml", 0).edit().putString("laborPartyId", "LoginSign").commit();
		assertEquals(UserActivity.class.getName(),
				shadowOf(launch(MainActivity.class, new Intent())).getNextStartedActivity().getComponent().getClassName());
		// The labor file is cleared first, so only the construction party key is stored when the
		// next launch must forward to WorkActivity.
		main.getSharedPreferences("laborPartyIdxml", 0).edit().clear().commit();
		main.getSharedPreferences("constructionPartyIdxml", 0).edit().putString("constructionPartyId", "LoginSign").commit();
		assertEquals(WorkActivity.class.getName(),
				shadowOf(launch(MainActivity.class, new Intent())).getNextStartedActivity().getComponent().getClassName());
	}
}
