/*
 * Runs a Swing desktop tool that checks the certificates it is given against a remote service and
 * walks the user through guide, login, CSR and install forms. main applies the look and feel,
 * configures log4j, and opens a fixed page in the default browser. It then reads
 * configs/system.properties to decide whether to register the program in the per-user Windows Run
 * key, and shows the guide form between queued show and hide calls for the waiting dialog. Each
 * form receives this instance as a back reference and reads or writes its public fields, so
 * session, token data, the certificate list, CSR and request values are shared across steps.
 * checkCertificates fills status labels on each CertInfo and may clear the static versionOk or
 * toolActive flags, while parseCertificate turns a Base64 string back into an X509Certificate.
 */
package com.tool;

import com.bccs.BccsClient;
import com.evvavel.TokenManager;
import com.galvotec.GuideForm;
import com.galvotec.InstallCertForm;
import com.galvotec.LoginForm;
import com.galvotec.NotifiVersionToolDialog;
import com.galvotec.SendCsrForm;
import com.galvotec.WaitingDialog;
import com.viettel.ca.ws.RequestToolOffsetCertResponse;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xml.security.exceptions.Base64DecodingException;

/**
 * main creates one instance, and every form, dialog and helper runnable gets that instance as its
 * back reference. Many fields are public or package-private so that those classes can share state
 * through it.
 */
public class ToolCapCtsBCCS {

  private static final Logger logger = Logger.getLogger(ToolCapCtsBCCS.class);
  
  /**
   * Forms are built on first show and reused afterwards, except the CSR form, which
   * showSendCsrForm rebuilds on every call.
   */
  private GuideForm guideForm;
  public LoginForm loginForm;
  public SendCsrForm sendCsrForm;
  private InstallCertForm installCertForm;
  /**
   * Package-private because main builds it before the first showWaitingDialog call. The runnables
   * posted by showWaitingDialog and hideWaitingDialog receive this instance rather than the dialog
   * itself.
   */
  WaitingDialog waitingDialog;

  /**
   * accentColor and redColor hold the same RGB value (231, 42, 42).
   */
  public static final Color accentColor = new Color(231, 42, 42);
  public static final Color whiteColor = Color.WHITE;
  public static final Color redColor = new Color(231, 42, 42);
  
  /**
   * isSessionReady needs this to be non-null and also needs the static TokenManager.isLoggedIn()
   * to be true.
   */
  public TokenManager clientSession = null;
  private TokenManager savedCertClient = null;
  
  public Map tokenMap = null;
  public String driverVersion = null;
  public String tokenSerial = null;
  public String resultText = null;
  /**
   * checkCertificates receives a raw List and casts each element to CertInfo, so any other element
   * type fails with ClassCastException.
   */
  public List<CertInfo> certInfos;

  private Long lastCheckTime = null;  
  private String pendingText = null;
  /**
   * True only while showMessage's modal dialog is open. It is set before the blocking call and
   * cleared after it returns.
   */
  private boolean messageShowing = false;
  public String dateText = null;
  public String extendedDateText = null;
  public String keyId = null;
  public String csr = null;
  public String certContent = null;
  public String requestCode = null;
  
  NotifiVersionToolDialog notifiVersionDialog;
  
  /**
   * These static flags start as true and empty. Only checkCertificates changes them, when the
   * server answers ERR_VERSION_TOOL_CAP_BU or ERR_ACTIVE_TOOL, so a run that makes no server call
   * leaves them unchanged.
   */
  public static boolean versionOk = true;
  public static boolean toolActive = true;
  public static String versionToolWindow = "";
  public static String versionDownloadLink = "";
  
  public static void main(String[] args) {
    // The look and feel must be set before any component is created, because existing components
    // would keep the previous UI delegates.
    applyLookAndFeel();

    UIManager.put("ComboBox.background", new ColorUIResource(Color.WHITE));
    ToolCapCtsBCCS tool = new ToolCapCtsBCCS();

    try {
      System.out.println("Log4JInitServlet is initializing log4j");
      // Relative paths resolve against the working directory, so configs/ and images/ must sit in
      // the directory the program is started from.
      String log4jLocation = "configs/log4j.properties";

      File log4jConfiguration = new File(log4jLocation);
      if (log4jConfiguration.exists()) {
        System.out.println("Initializing log4j with: " + log4jLocation);
        PropertyConfigurator.configure(log4jLocation);
        logger.info("Start Program");
      } else {
        System.out.println("*** " + log4jLocation + " file not found, so initializing log4j with BasicConfigurator");
        // If the file is absent, BasicConfigurator sends log output to the console with a default
        // layout.
        BasicConfigurator.configure();
      }
    } catch (Exception e) {
      logger.info("initLog4j ERROR", e);
    }

    try {
        // Any failure here, such as Desktop being unsupported on the platform, is only printed,
        // and startup continues.
        Desktop.getDesktop().browse(new URI("http://vendor.example/tin-tuc/thong-bao-cap-nhat-thoi-han-chu-ky-so"));
    } catch (Exception ex) {
        ex.printStackTrace();
    }

    FileInputStream inputStream = null;
    try {
      // If the file is missing, the FileNotFoundException is caught at the outer handler and
      // systemProperties stays null. startupEnabled then keeps its default of true, so
      // addToStartup still runs.
      inputStream = new FileInputStream("configs/system.properties");
      systemProperties = new Properties();
      try {
        systemProperties.load(inputStream);
        inputStream.close();
        // A missing key is written back with the field's current default, which is true for
        // startup and false for the checkbox. Each save rewrites the whole file, so after a first
        // run the file holds both keys.
        if (systemProperties.get("isConfigToolStartupOs") == null) {
          systemProperties.setProperty("isConfigToolStartupOs", String.valueOf(tool.startupEnabled));
          saveSystemProperties();
        } else {
          try {
            // Boolean.parseBoolean returns true only for "true" ignoring case, so any other stored
            // text turns startup off.
            tool.startupEnabled = Boolean.parseBoolean(systemProperties.get("isConfigToolStartupOs").toString());
          } catch (Exception ex) {
            logger.error(ex);
          }
        }
        if (systemProperties.get("isShowConfigToolStartupCheckBox") == null) {
          systemProperties.setProperty("isShowConfigToolStartupCheckBox", String.valueOf(tool.showStartupCheckbox));
          saveSystemProperties();
        } else {
          try {
            tool.showStartupCheckbox = Boolean.parseBoolean(systemProperties.get("isShowConfigToolStartupCheckBox").toString());
          } catch (Exception ex) {
            logger.error(ex);
          }
        }
      } catch (Exception ex) {
        logger.error(ex);
      }

    } catch (Exception ex) {
      logger.error(ex);
    }
    // While enabled, this runs on every launch and issues the same Run-key addition each time.
    if (tool.startupEnabled) {
      addToStartup();
    }

    if (tool.waitingDialog == null) {
      tool.waitingDialog = new WaitingDialog();
      // The window manager cannot close this dialog.
      tool.waitingDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      tool.waitingDialog.ctsTool = tool;
      ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
      tool.waitingDialog.setIconImage(icon.getImage());
      tool.waitingDialog.setTitle("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0");
    }

    // All three calls run on the main thread. The show and hide tasks are queued with invokeLater
    // and run in order on the event thread, while showGuideForm makes the guide form visible
    // directly in between.
    tool.showWaitingDialog();
    tool.showGuideForm();
    tool.hideWaitingDialog();
  }
  private static Properties systemProperties;
  /**
   * With no stored value, this default of true makes the tool register itself in the Run key.
   */
  private boolean startupEnabled = true;
  /**
   * Decides whether LoginForm's startOsCheckBox is visible; it is applied only when the login form
   * is first built.
   */
  private boolean showStartupCheckbox = false;
  
  /**
   * Returns true once the store call completes and false if the file cannot be opened or written.
   * The callers in this file ignore the result.
   */
  private static Boolean saveSystemProperties() {
    try {
      OutputStream out = new FileOutputStream("configs/system.properties");
      systemProperties.store(out, "System configuration");
      out.close();
      return true;
    } catch (FileNotFoundException ex) {
      logger.error(ex);
    } catch (IOException ex) {
      logger.error(ex);
    }
    return false;
  }
    /**
     * Chooses the executable path in three steps: the working directory plus KEY_NAME plus ".exe"
     * if that file exists, then the Program Files (x86) copy if it exists, and otherwise the
     * Program Files path without checking it. For example, a working directory of C:\Tools gives
     * C:\Tools\ followed by the name and ".exe". MessageFormat fills {0} with the value name and
     * {1} with that path. Runtime.exec returns as soon as the process starts, so "finish" is
     * logged before reg has completed.
     */
    public static void addToStartup() {
        try {
            String jarFullPath = new File(".").getCanonicalPath();
            String KEY_NAME = "Viettel-CA Cap bu Thoi han Chung thu so";
            logger.info("configToolRunStartup-begin: path location = " + jarFullPath);
            String KEY_VALUE = jarFullPath + "\\" + KEY_NAME + ".exe";
            File f = new File(KEY_VALUE);
            if (!f.exists()) {
                f = new File("C:\\Program Files (x86)\\Viettel-CA Cap bu Thoi han Chung thu so\\Viettel-CA Cap bu Thoi han Chung thu so.exe");
                if(f.exists()){
                    KEY_VALUE = "C:\\Program Files (x86)\\Viettel-CA Cap bu Thoi han Chung thu so\\Viettel-CA Cap bu Thoi han Chung thu so.exe";
                } else {
                    KEY_VALUE = "C:\\Program Files\\Viettel-CA Cap bu Thoi han Chung thu so\\Viettel-CA Cap bu Thoi han Chung thu so.exe";
                }
            }
            logger.info("configToolRunStartup- data=" + KEY_VALUE);
            // HKEY_CURRENT_USER needs no elevation, and REG_EXPAND_SZ stores the data as an
            // expandable string.
            String REGRUN = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run\" /v \"{0}\" /d \"{1}\" /t REG_EXPAND_SZ";
            String cmdLine = MessageFormat.format(REGRUN, KEY_NAME, KEY_VALUE);
            logger.info("configToolRunStartup-cmdLine: " + cmdLine);
            Runtime.getRuntime().exec(cmdLine);
            logger.info("configToolRunStartup-finish");
        } catch (Exception ex) {
            logger.error("configToolRunStartup ERROR: " + ex.getMessage(), ex);
        }
    }
  
    /**
     * Deletes the same value name that addToStartup writes, so KEY_NAME must match in both
     * methods. The /f flag suppresses the confirmation prompt, and exec again returns without
     * waiting for the process.
     */
    public static void removeFromStartup() {
        try {
            logger.info("removeConfigToolRunStartup-begin");
            String KEY_NAME = "Viettel-CA Cap bu Thoi han Chung thu so";
            String REGRUN = "cmd /c reg delete  \"HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\" /v \"{0}\" /f";
            String cmdLine = MessageFormat.format(REGRUN, KEY_NAME);
            logger.info("removeConfigToolRunStartup-cmdLine: " + cmdLine);
            Runtime.getRuntime().exec(cmdLine);
            logger.info("removeConfigToolRunStartup-finish");
        } catch (Exception ex) {
            logger.error("removeConfigToolRunStartup ERROR: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Reloads the file into the shared systemProperties before comparing, so the on-disk value
     * wins over memory. It writes only when the key is absent or its stored text differs from
     * value. If main never loaded the file, systemProperties is null, and the resulting exception
     * is only logged.
     */
    public static void setSystemProperty(String key, String value) {
    try {
      logger.info("changeShowConfigToolStartupOsCheckbox: " + value);
      FileInputStream inputStream = new FileInputStream("configs/system.properties");
      systemProperties.load(inputStream);
      inputStream.close();
      if (systemProperties.get(key) == null) {
        systemProperties.setProperty(key, value);
        saveSystemProperties();
      } else if (!systemProperties.get(key).equals(String.valueOf(value)) ||!systemProperties.get(key).equals(String.valueOf(value))) {
        systemProperties.setProperty(key, String.valueOf(value));
        saveSystemProperties();
        logger.info("changeShowConfigToolStartupOsCheckbox: finish");
      }
    } catch (Exception ex) {
      logger.error(ex);
    }
  }


  /**
   * The dialog has a null parent, so it is centred on the screen and blocks the calling thread
   * until the user dismisses it.
   */
  public final void showMessage(String message) {
    messageShowing = true;
    JOptionPane.showMessageDialog(null, message, "Thông báo", JOptionPane.INFORMATION_MESSAGE);
    messageShowing = false;
  }

  public final void showWaitingDialog() {
    // May be called from any thread. The runnable executes later on the event dispatch thread, so
    // the dialog is not yet shown when this returns.
    SwingUtilities.invokeLater(new WaitingDialogCenterer(this));
  }

  public final void hideWaitingDialog() {
    SwingUtilities.invokeLater(new WaitingDialogHider(this));
  }

  /**
   * Builds the dialog only once; later calls keep the existing instance and its settings.
   */
  public final void createVersionDialog() {
    if (notifiVersionDialog == null) {
      notifiVersionDialog = new NotifiVersionToolDialog();
      notifiVersionDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      notifiVersionDialog.toolCap = this;
      ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
      notifiVersionDialog.setIconImage(icon.getImage());
      notifiVersionDialog.setTitle("Thông báo");
    }
  }

  
  public final void showVersionDialog() {
    SwingUtilities.invokeLater(new VersionDialogCenterer(this));
  }

  

  /**
   * Centres the form on the primary screen. For a 1920×1080 screen and an 800×600 form, the
   * location is ((1920−800)/2, (1080−600)/2) = (560, 240). A form larger than the screen gets a
   * negative offset.
   */
  public final void showInstallCertForm() {
    if (installCertForm == null) {
      installCertForm = new InstallCertForm();
      // Closing this form ends the JVM. The guide, login and CSR forms do
      // the same.
      installCertForm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      installCertForm.toolService = this;
      ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
      installCertForm.setIconImage(icon.getImage());
      installCertForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0");
    }

    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
    screenWidth = (screenWidth - installCertForm.getWidth()) / 2;
    screenHeight = (screenHeight - installCertForm.getHeight()) / 2;

    installCertForm.setLocation(screenWidth, screenHeight);
    installCertForm.setVisible(true);
  }
  
  public final void showGuideForm() {
    if (guideForm == null) {
      guideForm = new GuideForm();
      guideForm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      guideForm.toolCap = this;
      ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
      guideForm.setIconImage(icon.getImage());
      guideForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0");
    }

    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
    screenWidth = (screenWidth - guideForm.getWidth()) / 2;
    screenHeight = (screenHeight - guideForm.getHeight()) / 2;

    guideForm.setLocation(screenWidth, screenHeight);
    guideForm.setVisible(true);
  }
  
  /**
   * The checkbox state and visibility are copied only when the form is first built, so later
   * changes to startupEnabled do not reach an existing form. Component.show(boolean) is the older
   * form of setVisible. The USB selection is reset and the list refreshed before the form appears,
   * and the login button state is updated after. The waiting dialog's show and hide are both
   * queued around this work.
   */
  public final void showLoginForm() {
    showWaitingDialog();
    if (this.loginForm == null) {
      this.loginForm = new LoginForm();
      this.loginForm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      this.loginForm.tool = this;
      ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
      this.loginForm.setIconImage(icon.getImage());
      this.loginForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0");
      
        try {
          loginForm.startOsCheckBox.setSelected(startupEnabled);
          loginForm.startOsCheckBox.show(showStartupCheckbox);
        } catch (Exception ex) {
          logger.error(ex);
        }
    }

    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
    screenWidth = (screenWidth - this.loginForm.getWidth()) / 2;
    screenHeight = (screenHeight - this.loginForm.getHeight()) / 2;

    this.loginForm.setLocation(screenWidth, screenHeight);
    this.loginForm.resetUsbSelection();
    this.loginForm.refreshUsbList();
    loginForm.setVisible(true);
    this.loginForm.updateLoginButtonState();
    hideWaitingDialog();
  }  
  
  /**
   * A new SendCsrForm replaces the field on every call, and the previous instance is not disposed
   * here. loadData runs after setVisible, so the form appears before its data is loaded.
   */
  public final void showSendCsrForm() {

  this.sendCsrForm = new SendCsrForm();
  this.sendCsrForm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

  this.sendCsrForm.toolCap = this;
  ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
  this.sendCsrForm.setIconImage(icon.getImage());
  this.sendCsrForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0");
  Toolkit kit = Toolkit.getDefaultToolkit();
  Dimension screenSize = kit.getScreenSize();
  int screenWidth = screenSize.width;
  int screenHeight = screenSize.height;
  screenWidth = (screenWidth - this.sendCsrForm.getWidth()) / 2;
  screenHeight = (screenHeight - this.sendCsrForm.getHeight()) / 2;

  this.sendCsrForm.setLocation(screenWidth, screenHeight);
  this.sendCsrForm.setVisible(true);
    this.sendCsrForm.loadData();
}
  
  
  /**
   * Both conditions are required: a stored session object and a logged-in state reported by
   * TokenManager.
   */
  public final boolean isSessionReady() {
    if (this.clientSession != null && TokenManager.isLoggedIn()) {
      return true;
    } else {
      return false;
    }
  }

  public static void exitApplication() {
    // Exits the JVM with status 0 regardless of open windows.
    System.exit(0);
  }

  /**
   * The selected name is a constant, so the system look and feel class is requested. Any failure
   * is logged, and Swing keeps whatever look and feel was already in effect.
   */
  public static void applyLookAndFeel() {
    try {
      String lookAndFeelName = "System";
      String lookAndFeel = null;
      if (lookAndFeelName.equals("Metal")) {
        lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
      } else if (lookAndFeelName.equals("System")) {
        lookAndFeel = UIManager.getSystemLookAndFeelClassName();
      } else if (lookAndFeelName.equals("Motif")) {
        lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      } else if (lookAndFeelName.equals("GTK")) {
        lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
      } else {
        logger.error("Unexpected value of LOOKANDFEEL specified: " + lookAndFeelName);
        lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
      }
      try {
        UIManager.setLookAndFeel(lookAndFeel);
        // A theme is only applied to the Metal look and feel
        if (lookAndFeelName.equals("Metal")) {
          String theme = "Ocean";
          switch (theme) {
            case "DefaultMetal":
              MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
              break;
            case "Ocean":
              MetalLookAndFeel.setCurrentTheme(new OceanTheme());
              break;
          }
          UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
      } catch (ClassNotFoundException e) {
        logger.error("Couldn't find class for specified look and feel:" + lookAndFeel, e);
        logger.error("Did you include the L&F library in the class path?");
        logger.error("Using the default look and feel.");
      } catch (UnsupportedLookAndFeelException e) {
        logger.error("Can't use the specified look and feel (" + lookAndFeel + ") on this platform.", e);
        logger.error("Using the default look and feel.");
      } catch (InstantiationException | IllegalAccessException e) {
        logger.error("Couldn't get specified look and feel (" + lookAndFeel + "), for some reason.", e);
        logger.error("Using the default look and feel.");
      }
    } catch (Exception e) {
      logger.error(e);
    }
  }

  /**
   * Encodes the DER bytes as single-line Base64 text. It returns null if encoding fails, and
   * checkCertificates passes that null on to the server call.
   */
  private static String encodeCertificate(Certificate cert) {
    try {
        byte[] encodedBytes = Base64.encodeBase64(cert.getEncoded());
        return new String(encodedBytes, "UTF-8");
    } catch (CertificateEncodingException | UnsupportedEncodingException e) {
        logger.error(e);
    }
    return null;
}
    
  /**
   * Clears the time of day in the default time zone, so 15:30:12.345 becomes 00:00:00.000 on the
   * same day. Without this, the equality test against the fixed day would fail for any end time
   * other than midnight.
   */
  private static Date truncateToDay(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

    @SneakyThrows
    public final void checkCertificates(List list) {
        logger.info("---ToolCapCTSBccs: vao ham checkCert, List<CertCustInfo>");
        if (list == null || list.isEmpty()) {
            return;
        }

        // Every entry gets index set to its list position. Only certificates whose end day equals the
        // fixed offset day are sent to the server; earlier or later ones are labelled locally
        // without any call.
        for(int i = 0; i < list.size(); ++i) {
            ((CertInfo)list.get(i)).index = i;
            // Fixed expiry date that each certificate is compared against
            Date offsetDate = truncateToDay(new SimpleDateFormat("dd/MM/yyyy").parse("2/10/2020"));
            Date dateEnd = truncateToDay(((CertInfo)list.get(i)).certificate.getNotAfter());
            // Only an end day strictly before the fixed day takes this branch.
            if (dateEnd.before(offsetDate)) {
                ((CertInfo)list.get(i)).eligible = "Không";
                ((CertInfo)list.get(i)).statusCode = "0";
                ((CertInfo)list.get(i)).extendedLabel = "Hết hạn trước ngày 2";
                ((CertInfo)list.get(i)).issuedLabel = "10";
                ((CertInfo)list.get(i)).installedLabel = "2020";
                ((CertInfo)list.get(i)).statusText = "Chứng thư số đã cấp đủ thời hạn";
                logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + "DateEnd:" + dateEnd);
            } else if (!dateEnd.equals(offsetDate)) {
                ((CertInfo)list.get(i)).eligible = "Không";
                ((CertInfo)list.get(i)).statusCode = "0";
                ((CertInfo)list.get(i)).extendedLabel = "CTS";
                ((CertInfo)list.get(i)).issuedLabel = "mới";
                ((CertInfo)list.get(i)).installedLabel = "đã cấp bù thành công";
                ((CertInfo)list.get(i)).statusText = "Chứng thư số đã cấp bù thành công";
                logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + "DateEnd:" + dateEnd);
            } else {
                // The first argument is always an empty string, and the certificate is sent as
                // Base64 DER.
                RequestToolOffsetCertResponse rsp = BccsClient.requestToolOffsetCert("", encodeCertificate(((CertInfo)list.get(i)).certificate));
                if (rsp.getErrorCode().equals("ERR_VERSION_TOOL_CAP_BU")) {
                    versionOk = false;
                    // Only the part before the first ';' is kept, so "1.2;1.1" gives "1.2". A
                    // value with no ';' is kept whole.
                    String[] arrVersion = rsp.getVersionToolWindow().split(";");
                    versionToolWindow = arrVersion[0];
                    versionDownloadLink = rsp.getLinkDownloadWindow();
                    logger.info("---ToolCapCTSBccs:checkVersion=" + versionOk + "versionToolWindow=" + versionToolWindow + "linkVersionWindow=" + versionDownloadLink);
                    break;
                }

                if (rsp.getErrorCode().equals("ERR_ACTIVE_TOOL")) {
                    toolActive = false;
                    logger.info("---ToolCapCTSBccs:isActive=" + toolActive);
                    break;
                }

                // The server time is reparsed from yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy,
                // dropping the time of day. A null or empty value leaves expectedValidity as it was.
                if (rsp.getTimeExtend() != null && !rsp.getTimeExtend().isEmpty()) {
                    // Parsing uses the default time zone, and a value in another layout throws
                    // ParseException, which leaves the method through @SneakyThrows.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsp.getTimeExtend());
                    String dateTimeExtend = (new SimpleDateFormat("dd-MM-yyyy")).format(date);
                    ((CertInfo)list.get(i)).expectedValidity = dateTimeExtend;
                }

                // The challenge is overwritten only by a non-empty value; otherwise any earlier
                // value stays.
                if (rsp.getDataRandom() != null && !rsp.getDataRandom().isEmpty()) {
                    ((CertInfo)list.get(i)).challenge = rsp.getDataRandom();
                }

                // The statusCode field receives a code from "0" to "8" across all branches. Codes
                // not matched below leave the labels unchanged apart from expectedValidity and
                // challenge.
                if (rsp.getErrorCode().equals("ERR_TOOL_030")) {
                    ((CertInfo)list.get(i)).statusCode = "1";
                    ((CertInfo)list.get(i)).eligible = "Không";
                    ((CertInfo)list.get(i)).extendedLabel = "Đã gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Đã cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Đã cài đặt";
                    ((CertInfo)list.get(i)).newSerial = rsp.getSerialCtsNew();
                    ((CertInfo)list.get(i)).oldSerial = rsp.getSerialCtsOld();
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số đã cài đặt cấp bù thành công";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if (rsp.getErrorCode().equals("ERR_TOOL_009")) {
                    ((CertInfo)list.get(i)).statusCode = "2";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Đã gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Đang cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Chưa cài đặt";
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số đang được cấp";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if (rsp.getErrorCode().equals("ERR_TOOL_012")) {
                    ((CertInfo)list.get(i)).statusCode = "3";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Đã gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Cấp gặp lỗi";
                    ((CertInfo)list.get(i)).installedLabel = "Chưa cài đặt";
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số cấp gặp lỗi";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if (rsp.getErrorCode().equals("ERR_TOOL_004")) {
                    ((CertInfo)list.get(i)).statusCode = "4";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Chưa gửi yêu cầu";
                    ((CertInfo)list.get(i)).issuedLabel = "Chưa cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Chưa cài đặt";
                    ((CertInfo)list.get(i)).statusText = "Chưa thực hiện gửi yêu cầu cấp bù";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if (rsp.getErrorCode().equals("ERR_TOOL_019")) {
                    ((CertInfo)list.get(i)).statusCode = "5";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Đã gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Đã cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Cài đặt lỗi";
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số cài đặt lỗi";
                    ((CertInfo)list.get(i)).newCert = rsp.getCert();
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if ((rsp.getErrorCode().equals("SUCCESS_TOOL_00") || rsp.getErrorCode().equals("ERR_TOOL_031")) && rsp.getCert() != null) {
                    ((CertInfo)list.get(i)).statusCode = "6";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Đã gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Đã cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Chưa cài đặt";
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số đã cấp, chưa cài đặt";
                    ((CertInfo)list.get(i)).newCert = rsp.getCert();
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                } else if ((rsp.getErrorCode().equals("SUCCESS_TOOL_00") || rsp.getErrorCode().equals("SUCCESS_TOOL_00")) && rsp.getCert() == null) {
                    ((CertInfo)list.get(i)).statusCode = "7";
                    ((CertInfo)list.get(i)).eligible = "Có";
                    ((CertInfo)list.get(i)).extendedLabel = "Chưa gia hạn";
                    ((CertInfo)list.get(i)).issuedLabel = "Chưa cấp";
                    ((CertInfo)list.get(i)).installedLabel = "Chưa cài đặt";
                    ((CertInfo)list.get(i)).statusText = "Chứng thư số chưa gửi yêu cầu cấp bù";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).statusText);
                }

                // This check sits outside the else-if chain, and it sets neither statusText nor
                // any certificate field.
                if (rsp.getErrorCode().equals("ERR_TOOL_026")) {
                    ((CertInfo)list.get(i)).statusCode = "8";
                    ((CertInfo)list.get(i)).eligible = "Không";
                    ((CertInfo)list.get(i)).extendedLabel = "Không thỏa mãn";
                    ((CertInfo)list.get(i)).issuedLabel = "";
                    ((CertInfo)list.get(i)).installedLabel = "";
                    logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).extendedLabel);
                }
            }
        }

    }

/**
 * Decodes the Base64 text and parses the bytes as one X.509 certificate. It returns null for null
 * or empty input and for a decoding or parsing failure; those failures are logged at info level.
 */
public static X509Certificate parseCertificate(String base64) {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException ex) {
            logger.info(ex);
        }
        if (base64 != null && !base64.isEmpty()) {
            ByteArrayInputStream bIn = null;
            X509Certificate crt = null;
            try {
                bIn = new ByteArrayInputStream(org.apache.xml.security.utils.Base64.decode(base64.getBytes()));
                crt = (X509Certificate) cf.generateCertificate(bIn);
            } catch (Base64DecodingException | CertificateException e) {
                logger.info(e);
                return null;
            }
            return crt;
        }
        return null;
    }  

}
