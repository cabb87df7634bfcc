/*
 * Builds a fixed list of eleven named subtitle animations once and hands the same array to every
 * caller. The private constructor assembles each SubtitleProcessorComposite from a display name
 * read from string resources plus four processor arrays: path, alpha, rotate, and a last slot
 * holding scale processors or, in two entries, scroll processors. getInstance is the only way to
 * get the registry. The first Context passed to it is the one whose resources supply the names,
 * and getAnimations then exposes the built array.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.content.Context;

/**
 * The constructor fixes the order of the presets, and no method of this class reorders or replaces
 * them.
 */
public class SubtitleAnimationRegistry {

    /**
     * Kept from construction, where it is used to look up each preset's name string.
     */
    private Context context = null;
    /**
     * Package-visible, and returned as-is by getAnimations, so every caller sees, and can alter,
     * the same array and processor objects.
     */
    ISubtitleAnimation[] animations = null;
    /**
     * Created lazily and stays null until the first getInstance call.
     */
    private static SubtitleAnimationRegistry instance;

    /**
     * Each preset's name comes from getString on this context's resources, so the context must be
     * non-null and every id used below must exist, or construction throws.
     */
    private SubtitleAnimationRegistry(Context context) {
        this.context = context;
        // Many presets use the alpha pairs 0→1, 1→1 and 1→0. The last slot's
        // SubtitleScaleProcessor pairs interpolate from start to end scale: (0.0, 1.0) grows text
        // from nothing to full size, (1.0, 5.0) enlarges it fivefold, and (5.0, 1.0) shrinks it
        // from five times to normal. The sixth and seventh entries put SubtitleScrollProcessor
        // arrays there instead. Their values are centre positions in canvas heights, so 1.2→0.5
        // starts lower down than 0.5→-0.2 ends. Only the seventh passes fade true, dimming lines
        // away from the middle.
        animations = new ISubtitleAnimation[]{
                new SubtitleProcessorComposite(context.getResources().getString(2131558445),
                        new SubtitlePathProcessor[]{
                                new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),
                        }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)
                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(1.0, 1.0)
                }),

                new SubtitleProcessorComposite(context.getResources().getString(2131558442), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.8, 0.5, 0.8, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(1.0, 1.0)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558443), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.8, 0.5, 0.8, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(1.0, 1.0)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558448), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(-1.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),
                        new SubtitlePathProcessor(0.5, 0.5, 1.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE)

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(1.0, 1.0)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558444), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(-1.5, 0.8, 0.5, 0.8, 0, SubtitlePathProcessor.MoveType.LINE),
                        new SubtitlePathProcessor(0.5, 0.8, 0.5, 0.8, 0, SubtitlePathProcessor.MoveType.LINE),
                        new SubtitlePathProcessor(0.5, 0.8, 1.5, 0.8, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(1.0, 1.0)}),


                new SubtitleProcessorComposite(context.getResources().getString(2131558449), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),
                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScrollProcessor[]{
                        new SubtitleScrollProcessor(1.2, 0.5,false),
                        new SubtitleScrollProcessor(0.5, 0.5,false),
                        new SubtitleScrollProcessor(0.5, -0.2,false)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558450), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),
                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScrollProcessor[]{
                        new SubtitleScrollProcessor(1.0, 0.5,true),
                        new SubtitleScrollProcessor(0.5, 0.0,true)
                }),

                new SubtitleProcessorComposite(context.getResources().getString(2131558446), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)
                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(0.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 5.0)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558451), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{

                        new SubtitleScaleProcessor(5.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 0.0)}),
                new SubtitleProcessorComposite(context.getResources().getString(2131558447), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)
                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(0.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 0.0)}),

                new SubtitleProcessorComposite(context.getResources().getString(2131558452), new SubtitlePathProcessor[]{
                        new SubtitlePathProcessor(0.5, 0.5, 0.5, 0.5, 0, SubtitlePathProcessor.MoveType.LINE),

                }, new SubtitleAlphaProcessor[]{
                        new SubtitleAlphaProcessor(0.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 1.0, SubtitleAlphaProcessor.AlphaType.LINE),
                        new SubtitleAlphaProcessor(1.0, 0.0, SubtitleAlphaProcessor.AlphaType.LINE)

                }, new SubtitleRotateProcessor[]{
                        new SubtitleRotateProcessor(0, 0)
                }, new SubtitleScaleProcessor[]{
                        new SubtitleScaleProcessor(5.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 1.0),
                        new SubtitleScaleProcessor(1.0, 5.0)}),

        };
    }

    /**
     * Returns the shared registry and builds it on the first call only. The context argument
     * matters just then: later calls get the same instance whatever context they pass, so the
     * names stay in the first context's resources.
     */
    public static SubtitleAnimationRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new SubtitleAnimationRegistry(context);
        }
        return instance;
    }

    /**
     * Not null once an instance exists, because the constructor assigns the array before
     * getInstance returns, and it holds eleven entries.
     */
    public ISubtitleAnimation[] getAnimations() {
        // Hands out the internal array itself rather than a copy.
        return animations;
    }

}
