/*
 * Opens a window with a canvas and, from open, a background thread that calls the status supplier
 * every two seconds until the shell is disposed. Each answer's opcounters subdocument goes back to
 * the UI thread through asyncExec, where addSample turns counter differences into per-second
 * rates, keeps the newest 60 rows and redraws. rates, lastCounts and lastTime are touched only on
 * the UI thread, in addSample and paint. Sampling ends on interrupt, or on a runtime exception
 * from the supplier, which is logged.
 */
package t3.dataman.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Plots the operation counters of serverStatus as operations per second, sampled every two
 * seconds while the window is open.
 */
class ServerChartsWindow {

  /**
   * The position of each name sets its column in every rates row and its color in COLORS.
   */
  static final String[] COUNTERS = { "insert", "query", "update", "delete", "getmore", "command" };
  private static final int[] COLORS = { SWT.COLOR_BLUE, SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_YELLOW, SWT.COLOR_RED,
      SWT.COLOR_MAGENTA, SWT.COLOR_DARK_CYAN };
  /**
   * 60 samples at two-second intervals show about the last two minutes.
   */
  private static final int MAX_SAMPLES = 60;
  private static final long INTERVAL = 2000;

  final Shell shell;
  private final Canvas canvas;
  private final Supplier<Document> status;
  /** One row of rates per sample. */
  final List<double[]> rates = new ArrayList<>();
  /**
   * Null until the first sample arrives; addSample uses it as the base for the next rate.
   */
  private double[] lastCounts = null;
  private long lastTime = 0;

  ServerChartsWindow( Shell parent, String name, Supplier<Document> status ) {
    this.status = status;
    shell = new Shell( parent, SWT.SHELL_TRIM );
    shell.setText( "Server Status Charts - " + name );
    shell.setLayout( new FillLayout() );
    canvas = new Canvas( shell, SWT.DOUBLE_BUFFERED );
    canvas.addPaintListener( e -> paint( e.gc, canvas.getClientArea() ) );
    shell.setSize( 600, 350 );
  }

  void open() {
    shell.open();
    new NamedThread( () -> {
      // The loop ends once the window is closed.
      while( !shell.isDisposed() ) {
        try {
          Document answer = status.get();
          long time = System.currentTimeMillis();
          // The time is read on the worker thread just after the answer arrives, so a delay on the
          // UI thread does not change the rate; a missing opcounters gives null, which addSample
          // counts as all zeros.
          shell.getDisplay().asyncExec( () -> addSample( answer.get( "opcounters", Document.class ), time ) );
          Thread.sleep( INTERVAL );
        }
        catch( InterruptedException e ) {
          return;
        }
        catch( RuntimeException e ) {
          // A failing serverStatus stops sampling for good; the window stays open showing the
          // rates collected so far.
          Logger.warn( e, "serverStatus failed, charts stop" );
          return;
        }
      }
    }, "ServerChartsWindow" ).start();
  }

  /** The first sample only sets the base; every later one adds the rates since the last. */
  void addSample( Document counters, long time ) {
    // A sample queued before the window closed can run after it; the check avoids redrawing a
    // disposed canvas.
    if( shell.isDisposed() ) {
      return;
    }
    double[] counts = new double[ COUNTERS.length ];
    for( int i = 0; i < COUNTERS.length; i++ ) {
      Object value = counters == null ? null : counters.get( COUNTERS[ i ] );
      // A missing or non-numeric counter counts as 0.
      counts[ i ] = value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
    // Requiring a later time rules out a zero or negative divisor.
    if( lastCounts != null && time > lastTime ) {
      double[] row = new double[ COUNTERS.length ];
      for( int i = 0; i < row.length; i++ ) {
        // A drop, such as after a server restart, gives 0 instead of a negative rate. Example:
        // insert going from 1000 to 1100 over 2000 ms gives 100 × 1000 / 2000 = 50 per second.
        row[ i ] = Math.max( 0, counts[ i ] - lastCounts[ i ] ) * 1000 / (time - lastTime);
      }
      rates.add( row );
      // Dropping the oldest row keeps at most 60 points on the chart.
      if( rates.size() > MAX_SAMPLES ) {
        rates.remove( 0 );
      }
    }
    lastCounts = counts;
    lastTime = time;
    canvas.redraw();
  }

  private void paint( GC gc, Rectangle area ) {
    // Starting at 1 avoids division by zero when every rate is 0, and keeps the scale at least
    // 1/s.
    double max = 1;
    for( double[] row : rates ) {
      for( double r : row ) {
        max = Math.max( max, r );
      }
    }
    // Margins of 20 px top and bottom, 50 px left for the scale label, and 10 px right.
    int top = 20, bottom = area.height - 20, left = 50, width = area.width - left - 10;
    gc.drawLine( left, top, left, bottom );
    gc.drawLine( left, bottom, left + width, bottom );
    gc.drawText( String.format( "%.1f/s", max ), 2, top, true );
    for( int c = 0; c < COUNTERS.length; c++ ) {
      gc.setForeground( shell.getDisplay().getSystemColor( COLORS[ c ] ) );
      // Legend entries sit 80 px apart along the top edge, each in its series color.
      gc.drawText( COUNTERS[ c ], left + c * 80, 2, true );
      for( int i = 1; i < rates.size(); i++ ) {
        // Points are spaced width/59, so 60 rows span the full width and fewer fill from the left;
        // with width 540, point 1 is at left + 540/59 = left + 9 after integer division.
        int x0 = left + (i - 1) * width / (MAX_SAMPLES - 1), x1 = left + i * width / (MAX_SAMPLES - 1);
        // Height scales by rate/max, so the largest rate reaches the top line and 0 sits on the
        // axis.
        gc.drawLine( x0, bottom - (int) (rates.get( i - 1 )[ c ] / max * (bottom - top) ),
            x1, bottom - (int) (rates.get( i )[ c ] / max * (bottom - top) ) );
      }
    }
  }
}
