/*
 * Edits the subtitle list of a clip sequence in a grid. onCreate rebuilds the static defaultFont
 * template, then reads the sequence from the intent and recalculates its duration.
 * initClipSequence may then swap in a retained sequence before the adapter is built on it. A
 * result for request 1 either overwrites the selected subtitle or appends a new one, then
 * refreshes the grid.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;
import com.zalbenor.mediacreator.b.FontListAdapter;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.DrawableButton;

public class SubtitleActivity extends AppCompatActivity {

	/**
	 * Color.rgb sets alpha to 255, so the theme colour is opaque.
	 */
	static final int themeColor = Color.rgb(0, 10, 202);
	/**
	 * Template that new subtitles copy: the first font button's font and style, the theme colour,
	 * middle size and the first animation.
	 */
	static FontInfo defaultFont = null;

	ClipSequenceInfo clipSequence = null;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	FontListAdapter adapter = null;
	private GridView gridView;
	int selectedIndex = -1;
	/**
	 * null means the next edit result is a new subtitle to append rather than an update.
	 */
	FontInfo selectedFont = null;

	/**
	 * The sequence survives a configuration change and is read back in initClipSequence.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return clipSequence;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read without a null check on RESULT_OK. copyFrom edits the selected subtitle in
		// place, so the list keeps the same object.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			FontInfo subtitle = (FontInfo) data.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE");
			if (selectedFont != null) {
				selectedFont.copyFrom(subtitle);
			} else {
				clipSequence.getFonts().add(subtitle);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION",
				Configuration.ORIENTATION_PORTRAIT);
		super.setRequestedOrientation(orientation);

		setContentView(R.layout.activity_subtitle);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The template is static, so each onCreate replaces the one any other instance built. The
		// animation registry must hold at least one animation.
		defaultFont = new FontInfo();
		defaultFont.setContent("输入文字");
		defaultFont.setLabel("fonts/hanzhenguangbiao.ttf");
		defaultFont.setStyle(FontInfo.FontStyle.FILL);
		defaultFont.setColor(themeColor);
		defaultFont.setAnimation(SubtitleAnimationRegistry.getInstance(this).getAnimations()[0]);

		clipSequence = (ClipSequenceInfo) intent
				.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
		// Only the intent's sequence is recalculated here. A retained sequence swapped in
		// afterwards is not.
		clipSequence.recalculateDuration();
		DrawableButton finishBtn = (DrawableButton) super.findViewById(R.id.button_send_back);
		Button okBtn = (Button) super.findViewById(R.id.button_reset);
		finishBtn.setImages(getResources().getDrawable(R.drawable.back), null, 13);
		finishBtn.setOnClickListener(new FinishClickListener(this));
		okBtn.setOnClickListener(new SaveResultClickListener(this));
		// This must run before the adapter is built, or the grid would show the intent's sequence
		// instead of the retained one.
		initClipSequence();

		gridView = (GridView) findViewById(R.id.useroption_gridview);
		adapter = new FontListAdapter(clipSequence, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new SubtitleItemClickListener(this));
		adapter.setListener(new SubtitleListCallback(this));

		DrawableButton addSubtitleBtn = (DrawableButton) findViewById(R.id.button_add_font);
		addSubtitleBtn.setImages(getResources().getDrawable(R.drawable.add), null, 0);
		addSubtitleBtn.setOnClickListener(new SubtitleDurationClickListener(this));
	}

	/**
	 * 从保留的实例恢复片段序列
	 */
	public void initClipSequence() {
		ClipSequenceInfo clipSequence = (ClipSequenceInfo) getLastCustomNonConfigurationInstance();
		// A retained sequence holds the edits made before re-creation, so it wins over the intent's.
		if (null != clipSequence) {
			this.clipSequence = clipSequence;
		}
	}
}
