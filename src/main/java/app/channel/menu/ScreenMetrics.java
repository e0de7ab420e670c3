/*
 * Derives layout sizes from the activity's display size into static fields, so readers see the
 * values from the most recent construction and zeros before the first one. On a 1920x1080 display:
 * unitWidth 42, rowHeight 135, tallRowHeight 120, cellHeight 135, halfRowHeight 135.
 */
package app.channel.menu;

import android.app.Activity;
import android.graphics.Point;

public class ScreenMetrics {


        public static int  unitWidth;
        public static Point screenSize = new Point();
        /**
         * Both divisors are read only in the constructor, so changing them takes effect on the
         * next construction.
         */
        public static int rowDivisor=8;
        public static int columnDivisor=8;
        public static int rowHeight;
        public static int tallRowHeight;
        public static int cellHeight;
        public static int  halfRowHeight;

        public ScreenMetrics(Activity activity){

            activity
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenSize);
            unitWidth = screenSize.x / 45;
            rowHeight=screenSize.y/ rowDivisor;
            tallRowHeight=screenSize.y/9;
            cellHeight=screenSize.y/ columnDivisor;
            halfRowHeight=screenSize.y/8;
        }

    }
