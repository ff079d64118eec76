// Stand-in for a browser's applet host, which does not run here; it is not part of the program.
// Run as: java -cp target/classes stubs/AppletHost.java demon.Daemon basemodel=fudge
// It creates the applet, gives it a stub whose getParameter answers from the name=value
// arguments, puts it in a frame, and calls init() and start().

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost {

    public static void main(String args[]) throws Exception {
        Map<String,String> params = new HashMap<String,String>();
        for (int i=1;i<args.length;i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) params.put(args[i].substring(0,eq),args[i].substring(eq+1));
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
    }
}
