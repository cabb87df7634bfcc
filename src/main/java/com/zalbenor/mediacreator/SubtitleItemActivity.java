/*
 * Screen for editing one subtitle. It takes a FontInfo from the launching intent, or the one
 * retained from before a configuration change, and fills the text field, colour button, start and
 * length fields, animation spinner, font buttons and size spinner from it. onCreate has to find
 * the views and build the spinners and font buttons before showSubtitleInfo runs, because that
 * method picks spinner rows by index and setupFontButtons reads fontInfo. Edits go back through
 * listener objects that receive this activity. The text watchers are attached only after the
 * fields are filled, so the initial setText calls do not reach them.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.animation.subtitle.ISubtitleAnimation;
import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.ColorButton;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.FontButton;

import java.util.ArrayList;
import java.util.List;

public class SubtitleItemActivity extends AppCompatActivity
{
    /**
     * The subtitle being edited. It is set from the intent in onCreate, replaced by the retained
     * instance if one exists, and returned again when the configuration changes.
     */
    FontInfo fontInfo = null;

    EditText subtitleText = null;

    ColorButton colorButton = null;

    Spinner animationSpinner = null;

    FontButton fontButton = null;

    private EditText startTimeText = null;

    private EditText lengthText = null;

    Spinner sizeSpinner = null;
    /**
     * 显示字幕信息
     */
    private void showSubtitleInfo(FontInfo font)
    {
        colorButton.setColor(font.getColor());
        colorButton.invalidate();

        subtitleText.setText(font.getContent());

        // Times are shown divided by 1000 and truncated; for example, a start of 3,500,000 and an
        // end of 8,000,000 show a start of 3500 and a length of 4500.
        startTimeText.setText( Long.toString( font.getStartTime() / 1000 ));
        lengthText.setText( Long.toString( ( font.getEndTime() - font.getStartTime() ) / 1000 ));

        ISubtitleAnimation animation = font.getAnimation();
        if( animation != null )
        {
            SubtitleAnimationRegistry registry = SubtitleAnimationRegistry.getInstance( this );
            ISubtitleAnimation[] animations = registry.getAnimations();
            // The spinner rows were built in registry order, so index i is row i. The row whose
            // animation name matches is selected; if several match, the last one wins, and if none
            // match the spinner keeps its current row.
            for( int i = 0; i < animations.length; i++ )
            {
                if( animations[i].getName().compareTo(font.getAnimation().getName()) == 0 )
                {
                    animationSpinner.setSelection( i );
                }
            }
        }
        else
        {
            // With no animation, row 0 is selected.
            animationSpinner.setSelection( 0 );
        }

        FontInfo.FontSize fsize = font.getFontSize();
        FontInfo.FontSize fsizes[] = FontInfo.FontSize.values();
        // The size rows follow FontSize.values() order, so the enum's index is the row. A null
        // size matches no row and leaves the spinner unchanged.
        for( int i = 0; i < fsizes.length; i++ )
        {
            if( fsize == fsizes[i] )
            {
                sizeSpinner.setSelection( i );
            }
        }

    }
    private void setupAnimationSpinner()
    {
        animationSpinner = (Spinner) super.findViewById(R.id.subtitle_animation_spinner);

        List<String> list = new ArrayList<String>();

        SubtitleAnimationRegistry registry = SubtitleAnimationRegistry.getInstance( this );
        ISubtitleAnimation[] animations = registry.getAnimations();

        for( int i = 0; i < animations.length; i++ )
        {
            list.add( animations[i].getName() );
        }

        // The adapter rows are the animation names in registry order, which showSubtitleInfo
        // relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        animationSpinner.setAdapter(adapter);

        animationSpinner.setOnItemSelectedListener( new AnimationSpinnerListener(this) );
    }


    /**
     * Builds one FontButton for each pair of font file and style, 4 × 2 = 8 buttons, with all
     * styles of one font before the next font. fontInfo must already be set, because it is
     * dereferenced here.
     */
    private void setupFontButtons()
    {
        LinearLayout layout = (LinearLayout) super.findViewById( R.id.font_thumbnail_layout );
        String fonts[] = new String[] {
                        "fonts/hanzhenguangbiao.ttf",
                        "fonts/baidu-zongyijianti.ttf",
                        "fonts/huakang-shaonv.ttf",
                        "fonts/suxinshi-luanshi.ttf" };
        FontInfo.FontStyle styles[] = new FontInfo.FontStyle[] {
                        FontInfo.FontStyle.FILL,
                        FontInfo.FontStyle.STROKE };

        for( int i = 0; i < fonts.length; i++ )
        {
            for( int j = 0; j < styles.length; j++ )
            {
                FontButton thumbnail = new FontButton( this );
                thumbnail.setFont( null, fonts[i], styles[j] );
                thumbnail.setText( getResources().getString( R.string.thumbnail_text ));
                layout.addView( thumbnail );

                // A button matches when fontInfo's label equals the font path and its style equals
                // the button's style. A match deselects the button selected earlier, so only one
                // button stays selected.
                if( fontInfo.getLabel() != null && fontInfo.getLabel().compareTo( fonts[i] ) == 0 &&
                    fontInfo.getStyle() == styles[j] )
                {
                    if (fontButton != null) {
                        fontButton.setSelected(false);
                    }
                    thumbnail.setSelected( true );
                    fontButton = thumbnail;
                }
                else if( i == 0 && j == 0 )
                {
                    fontButton = thumbnail;
                    fontButton.setSelected( true );
                }

                thumbnail.setOnClickListener( new SubtitleFontButtonClickListener( this, thumbnail) );
            }
        }
    }



    private void setupSizeSpinner()
    {
        // The rows are the FontSize labels in enum order, and the listener gets the same array so
        // it can map a row position back to its enum value.
        sizeSpinner = (Spinner) super.findViewById( R.id.size_spinner );

        List<String> list = new ArrayList<String>();

        FontInfo.FontSize fsizes[] = FontInfo.FontSize.values();
        for( int i = 0; i < fsizes.length; i++ )
        {
            list.add( fsizes[i].getLabel() );
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, list );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        sizeSpinner.setAdapter( adapter );

        sizeSpinner.setOnItemSelectedListener( new FontSizeSpinnerListener(this, fsizes) );
    }



    /**
     * 保存字体对象，配置变更后可恢复
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Whatever is returned here comes back from getLastCustomNonConfigurationInstance in
        // loadFontInfo after the activity is recreated.
        return fontInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_subtitle_item );
        Toolbar toolbar = (Toolbar) super.findViewById( R.id.toolbar );
        super.setSupportActionBar( toolbar );

        DrawableButton closeButton = (DrawableButton) super.findViewById( R.id.play_button );
        Button actionButton = (Button) super.findViewById( R.id.action_button );
        closeButton.setImages( getResources().getDrawable( R.drawable.exit), null, 13.0 );

        closeButton.setOnClickListener( new SubtitleItemCloseListener(this) );
        actionButton.setOnClickListener( new SubtitleItemConfirmListener(this) );

        Intent intent = getIntent();

        // The intent supplies a serialized FontInfo under this key; on a first launch it is the
        // only source.
        fontInfo = (FontInfo) intent.getSerializableExtra( "com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE" );

        // loadFontInfo runs after the intent is read, so a retained FontInfo takes priority over
        // the intent's copy after a configuration change.
        loadFontInfo();

        subtitleText = (EditText) super.findViewById( R.id.edit_subtitle_text );

        colorButton = (ColorButton) super.findViewById( R.id.select_color_button );

        startTimeText = (EditText) super.findViewById( R.id.subtitle_start_text);
        lengthText = (EditText) super.findViewById( R.id.subtitle_end_text);

        // The spinners and font buttons are set up before showSubtitleInfo, which selects rows in
        // them and assumes they are already filled.
        setupAnimationSpinner();
        setupFontButtons();
        setupSizeSpinner();

        colorButton.setOnClickListener( new SubtitleColorPickerClickListener(this) );

        showSubtitleInfo( fontInfo );

        // The watchers are added last, so the text set by showSubtitleInfo does not trigger them.
        startTimeText.addTextChangedListener( new SubtitleStartWatcher(this) );
        lengthText.addTextChangedListener( new SubtitleOffsetWatcher(this) );

    }


    public void loadFontInfo()
    {
        // Returns null on a first launch, and in that case the FontInfo from the intent stays in
        // place.
        FontInfo info = (FontInfo) getLastCustomNonConfigurationInstance();
        if( info != null )
        {
            fontInfo = info;
        }
    }

}
