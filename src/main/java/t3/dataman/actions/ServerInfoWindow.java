/*
 * Shows the answer to one admin command, serverStatus or buildInfo, as indented JSON in its own
 * window, either for a whole connection or for one of its servers. Both package constructors wrap
 * the command in a Supplier and pass it to the private constructor, which builds the shell. open
 * then shows the shell, runs the supplier on a background thread and posts the text to the UI
 * thread.
 */
package t3.dataman.actions;

import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;

import app.utils.ErrorUtils;
import app.utils.NamedThread;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.servers.ServerConnection;

/**
 * A window with the answer of serverStatus or buildInfo, for a connection or one of its servers.
 * The command runs off the UI thread.
 */
class ServerInfoWindow {

  static final String STATUS = "serverStatus";
  static final String BUILD_INFO = "buildInfo";

  final Shell shell;
  final Text text;
  private final Supplier<Document> source;

  ServerInfoWindow( Shell parent, String command, MongoConnection connection ) {
    this( parent, command, connection.getLabel(), () -> run( connection.getClient(), command ) );
  }

  ServerInfoWindow( Shell parent, String command, ServerConnection server ) {
    this( parent, command, server.getDisplayName(), () -> run( server, command ) );
  }

  private ServerInfoWindow( Shell parent, String command, String name, Supplier<Document> source ) {
    this.source = source;
    shell = new Shell( parent, SWT.SHELL_TRIM );
    shell.setText( (STATUS.equals( command ) ? "Server Status - " : "Server Build Info - ") + name );
    shell.setLayout( new FillLayout() );
    text = new Text( shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL );
    text.setText( "Running " + command + " ..." );
    shell.setSize( 600, 500 );
  }

  void open() {
    shell.open();
    Display display = shell.getDisplay();
    new NamedThread( () -> {
      String answer;
      try {
        answer = source.get().toJson( JsonWriterSettings.builder().indent( true ).build() );
      }
      catch( RuntimeException e ) {
        // Only RuntimeExceptions are caught here; the failure message then replaces the "Running
        // ..." text, just as a successful answer would.
        answer = ErrorUtils.getMessage( "The command failed: ", e );
      }
      String shown = answer;
      // The window can be closed while the command is still running. So the display is checked
      // before asyncExec, and the text is checked again inside the UI runnable.
      if( !display.isDisposed() ) {
        display.asyncExec( () -> {
          if( !text.isDisposed() ) {
            text.setText( shown );
          }
        } );
      }
    }, "ServerInfoWindow" ).start();
  }

  static Document run( MongoClient client, String command ) {
    // Sends the document {command: 1} to the admin database.
    return client.getDatabase( "admin" ).runCommand( new Document( command, 1 ) );
  }

  /** One server is asked on its own client, with the credential and options of its connection. */
  static Document run( ServerConnection server, String command ) {
    MongoClient client = server.getConnection().getClient();
    MongoCredential credential = client.getCredential();
    // A separate client bound to this one address makes that server answer itself. The
    // two-argument constructor is used when the connection has no credential, and
    // try-with-resources closes the client once the answer is back.
    try( MongoClient direct = credential == null ? new MongoClient( server.getAddress(), client.getMongoClientOptions() )
        : new MongoClient( server.getAddress(), credential, client.getMongoClientOptions() ) ) {
      return run( direct, command );
    }
  }
}
