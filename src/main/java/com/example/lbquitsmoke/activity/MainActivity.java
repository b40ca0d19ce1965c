/*
 * Hosts four tabs in one layout and starts the other screens from buttons. Every click goes to
 * onClick, which passes tab ids to showTab and starts an activity for each other button. showTab
 * keeps exactly one tab visible. It toggles the Home and Mine views directly and uses one fragment
 * transaction for the PK and Community fragments. Each fragment is created on first use and kept
 * afterwards, so its state survives tab switches.
 */
package com.example.lbquitsmoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.fragment.FragmentInteract_;
import com.example.lbquitsmoke.fragment.FragmentPKNewA_;
import com.example.lbquitsmoke.fragment.MineTopicFragmentActivity;

/**
 * The main screen: four tabs. Home and Mine are views of the layout; PK and Community are
 * fragments, added to the same container the first time their tab is chosen and then shown or
 * hidden.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private View main_home, main_mine;
	/**
	 * Null until their tab is first chosen; after that each one is reused and never replaced.
	 */
	private Fragment pkFragment, interactFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main_home = findViewById(R.id.main_home);
		main_mine = findViewById(R.id.main_mine);
		// Every id here must exist in activity_main, because findViewById returns null for a
		// missing id and the loop below would then fail.
		int[] ids = { R.id.tab_home, R.id.tab_pk, R.id.tab_community, R.id.tab_mine,
				R.id.btn_main_health, R.id.btn_main_challenge, R.id.btn_main_record,
				R.id.btn_main_report, R.id.btn_main_target, R.id.btn_mine_update,
				R.id.btn_mine_topic, R.id.btn_mine_member, R.id.btn_mine_black,
				R.id.btn_mine_position, R.id.btn_mine_setting };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Starts on Home, with no fragment created yet.
		showTab(R.id.tab_home);
	}

	private void showTab(int tab) {
		main_home.setVisibility(tab == R.id.tab_home ? View.VISIBLE : View.GONE);
		main_mine.setVisibility(tab == R.id.tab_mine ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adding and showing happen in one transaction, e.g. the first PK click adds pkFragment
		// and then shows it, while interactFragment, still null, is skipped.
		if (tab == R.id.tab_pk && pkFragment == null) {
			pkFragment = new FragmentPKNewA_();
			ft.add(R.id.main_container, pkFragment);
		}
		if (tab == R.id.tab_community && interactFragment == null) {
			interactFragment = new FragmentInteract_();
			ft.add(R.id.main_container, interactFragment);
		}
		// Each existing fragment is shown or hidden on every switch, so choosing Home or Mine
		// hides both fragments and leaves only the layout view visible.
		if (pkFragment != null) {
			if (tab == R.id.tab_pk) ft.show(pkFragment); else ft.hide(pkFragment);
		}
		if (interactFragment != null) {
			if (tab == R.id.tab_community) ft.show(interactFragment); else ft.hide(interactFragment);
		}
		// A single commit applies the add and all the show and hide steps together.
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
		case R.id.tab_pk:
		case R.id.tab_community:
		case R.id.tab_mine:
			// All four tabs share showTab, which works from the clicked id.
			showTab(v.getId());
			break;
		case R.id.btn_main_health:
			startActivity(new Intent(this, TestHealthActivity_.class));
			break;
		case R.id.btn_main_challenge:
			startActivity(new Intent(this, ChallengeActivity_.class));
			break;
		case R.id.btn_main_record:
			startActivity(new Intent(this, FillDataActivity.class));
			break;
		case R.id.btn_main_report:
			startActivity(new Intent(this, ReportDetailActivity_.class));
			break;
		case R.id.btn_main_target:
			startActivity(new Intent(this, SmokeReportDetailActivity.class));
			break;
		case R.id.btn_mine_update:
			startActivity(new Intent(this, MineUpdateActivity_.class));
			break;
		case R.id.btn_mine_topic:
			startActivity(new Intent(this, MineTopicFragmentActivity.class));
			break;
		case R.id.btn_mine_member:
			startActivity(new Intent(this, MemberTreeActivity_.class));
			break;
		case R.id.btn_mine_black:
			startActivity(new Intent(this, BlackContactListActivity_.class));
			break;
		case R.id.btn_mine_position:
			startActivity(new Intent(this, PositionInfoActivity_.class));
			break;
		case R.id.btn_mine_setting:
			startActivity(new Intent(this, SettingMainActivityNew.class));
			break;
		default:
			break;
		}
	}
}
