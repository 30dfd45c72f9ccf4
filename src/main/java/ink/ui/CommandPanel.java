/*
 * Builds the drawing toolbar: preset colour buttons, a colour chooser, tool buttons, and page and
 * clear controls. The buttons turn clicks into calls on every registered CommandPanelListener and
 * post status messages. BrushPanel keeps the current colour and the last chosen brush in
 * prevBrush. Disabling the tools switches listeners to a pointer without touching prevBrush, so
 * restorePrevBrush can later replay the earlier tool. enableAnimationPanel adds a playback row
 * whose slider advances once a second on a timer; when the slider reaches its end, the row is
 * removed on the Swing thread and the tools are re-enabled. Page position lives in two static
 * counters shared by every instance.
 */
package ink.ui;

import fr.lri.swingstates.canvas.Canvas;

import ink.canvas.EraseMode;
import ink.canvas.InputMode;
import ink.elements.Brush;
import ink.elements.Brush.Shape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Hosts the toolbar panels in a single-cell grid. The grid becomes two rows while playback is
 * shown and returns to one when the playback timer ends. Every command goes to the listeners in
 * the order they were registered.
 */
public class CommandPanel extends Canvas
{
  private static final long serialVersionUID = -6510274618176449596L;
  private static Logger log = Logger.getLogger( CommandPanel.class.getName() );
  /**
   * Preferred size shared by every toolbar button in both inner panels, so all icons lay out as 40
   * by 40 squares.
   */
  private static Dimension buttonSize = new Dimension( 40, 40 );
  
  /**
   * Each button is registered here with a longer mouse-over text, in addition to its short
   * tooltip.
   */
  private MouseOverHintManager hintManager;
  /**
   * Receivers of all brush, colour, page, undo, redo and clear commands. Duplicates are allowed,
   * so a listener added twice is called twice per command.
   */
  private LinkedList<CommandPanelListener> listeners;
  
  private ControlPanel controlPanel;
  private BrushPanel brushPanel;
  /**
   * Holds brushPanel and controlPanel side by side. It is added back with the single-row layout
   * when the playback row is taken away.
   */
  private JPanel brushAndControlPanels;
  private PlaybackPanel playbackPanel;
  
  /**
   * These counters are static, so every CommandPanel shares them, and constructing a new panel
   * resets both to 1. _currentPage is 1-based, and the page buttons keep it at or below _pages.
   */
  public static int _currentPage;
  public static int _pages;
  
  /**
   * The hint manager must be stored before the inner panels are built, because their constructors
   * register every button with it.
   */
  public CommandPanel( MouseOverHintManager hintManager )
  {
    this.hintManager = hintManager;
    this.listeners = new LinkedList<CommandPanelListener>();
    
    this.brushPanel = new BrushPanel();
    this.controlPanel = new ControlPanel();
    
    _currentPage = 1;
    _pages = 1;

    this.setLayout( new GridLayout( 1, 1 ) );
    this.brushAndControlPanels = new JPanel();
    this.brushAndControlPanels.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    this.brushAndControlPanels.add( this.brushPanel );
    this.brushAndControlPanels.add( this.controlPanel );
    this.add( this.brushAndControlPanels );
  }
  
  public void addCommandPanelListener( CommandPanelListener listener )
  {
    // Null listeners are ignored, so the broadcast loops never meet a null entry.
    if ( listener != null )
    {
      this.listeners.add( listener );
    }
  }

  public void removeCommandPanelListener( CommandPanelListener listener )
  {
    // Removes only the first occurrence, so a listener registered twice stays registered once.
    this.listeners.remove( listener );
  }
  
  /**
   * Marks the tool button whose key matches brushName, for example "round" or "sEraser". It only
   * changes which button looks selected and whether the palette is enabled; no brush is sent to
   * listeners.
   */
  public void setBrushSelected( String brushName )
  {
    this.brushPanel.setSelected( "brushPanel", brushName );
  }
  
  /**
   * Enables or disables the six preset colours and the chooser button. The selected tool and the
   * marked colour are left alone.
   */
  public void toggleColorPallette( boolean isToggle ) 
  {
    this.brushPanel.toggleColorPalette( isToggle );
  }

  
  /**
   * Disabling also switches listeners to the pointer brush while keeping prevBrush, and enabling
   * replays prevBrush. Calls should therefore alternate false then true to return to the earlier
   * tool.
   */
  public void setBrushAndControlsPanelEnabled( boolean enable ) 
  {
    this.brushPanel.setBrushEnabled( enable );
    this.controlPanel.setControlsEnabled( enable );
  }

  
  /**
   * Re-sends the remembered brush to listeners and marks its tool and colour buttons again. The
   * input mode is worked out afresh from the brush shape.
   */
  public void restorePrevBrush()
  {
    this.brushPanel.restorePrevBrush();
  }
  
  /**
   * Every listener receives the same message, in registration order.
   */
  private void postStatus( String message )
  {
    for ( CommandPanelListener listener : this.listeners )
    {
      listener.updateStatus( message );
    }
  }

  /**
   * Only notifies listeners. The page counters are updated by the button handler after this
   * returns.
   */
  private void pageUp()
  {
    for ( CommandPanelListener listener : this.listeners )
    {
      listener.pageUp();
    }
  }
  
  /**
   * As with pageUp, the caller updates the counters; listeners are told before the counter
   * changes.
   */
  private void pageDown()
  {
    for ( CommandPanelListener listener : this.listeners )
    {
      listener.pageDown();
    }
  }

  /**
   * Broadcasts the clear command and changes no state in this panel.
   */
  private void clearCanvases()
  {
    for ( CommandPanelListener listener : this.listeners )
    {
      listener.clearCanvases();
    }
  }
  
  /**
   * animLength is in milliseconds, since PlaybackPanel divides it by 1000 to size its slider. The
   * panel's timer starts in its constructor, before the panel is added here, so counting begins at
   * once.
   */
  public void enableAnimationPanel( long animLength )
  {
    this.playbackPanel = new PlaybackPanel( animLength );
    // The tools stay disabled, with the pointer in use, until the playback row is removed.
    this.setBrushAndControlsPanelEnabled( false );
    // Two rows put the playback row below the disabled tools, which stay visible.
    this.setLayout( new GridLayout( 2, 1 ) );
    this.playbackPanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
    this.add( this.playbackPanel );
    this.updateUI();
  }
  
  /**
   * Colour and tool buttons. currentColor is the colour given to new drawing brushes. prevBrush
   * holds the last brush sent through the seven-argument setBrush, and colour changes are written
   * into it, so restorePrevBrush can replay it.
   */
  private class BrushPanel extends JPanel
  {
    private static final long serialVersionUID = -5468056856239384607L;
    
    private static final int OPAQUE = 255;
    private static final int POINTER_TRANSPARENCY = 100;
    private final Random NUMGEN = new Random();
    /**
     * One random colour is picked per BrushPanel: red and green anywhere in 0 to 255, blue only in
     * 0 to 149, and alpha fixed at 100. The pointer button and the disabled-tools pointer both use
     * this value.
     */
    private final Color POINTER_COLOUR =
      new Color( NUMGEN.nextInt( 256 ), NUMGEN.nextInt( 256 ), NUMGEN.nextInt( 150 ), POINTER_TRANSPARENCY );
    
    private JPanel colorPanel;
    private JPanel brushPanel;
    
    private JButton colorMenu;
    private JButton black;
    private JButton red;
    private JButton blue;
    private JButton green;
    private JButton purple;
    private JButton yellow;
    private JButton pen;
    private JButton pencil;
    private JButton brush;
    private JButton sEraser;
    private JButton pEraser;
    private JButton highlighter;
    private JButton pointer;
    private JButton selector;
    private JButton line;
    
    private Color currentColor;
    /**
     * Starts null. OK stores the chooser's colour and Cancel stores currentColor; the chooser
     * handler reads it after the dialog closes.
     */
    private Color colorPicked;
    /**
     * One chooser instance is reused for every dialog, so it keeps its last selection between
     * openings.
     */
    JColorChooser colorChooser = new JColorChooser();
    
    public Brush prevBrush; // Last selected brush and colour, restored when the panel is re-enabled.
    
    /**
     * Black is set as currentColor before the buttons are built, matching the black button that
     * createColorPanel marks selected at its end.
     */
    public BrushPanel()
    {
      super();
      currentColor = Color.BLACK;
      setLayout( new FlowLayout( FlowLayout.LEFT ) );
      createColorPanel();
      createBrushPanel();
      add( colorPanel );
      add( brushPanel );
    }
    
    /**
     * Builds six preset buttons and a chooser button. A preset click sets currentColor and
     * broadcasts it only when it differs from the current one, but posts the status message every
     * time.
     */
    private void createColorPanel()
    {
      // create panel
      colorPanel = new JPanel();
      colorPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
      colorPanel.setBorder( BorderFactory.createTitledBorder( "" ) );

      // create black button
      black = new JButton();
      black.setToolTipText( "Black" );
      ImageIcon blackIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "black.png" );
      ImageIcon blackSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pblack.png" );
      black.setIcon( blackIcon );
      black.setSelectedIcon( blackSelectedIcon );
      black.setRolloverEnabled( false );
      black.setPreferredSize( buttonSize );
      black.setOpaque( true );
      black.setBorderPainted( false );
      hintManager.register( black, "Select the color Black" );
      black.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      black.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          // Color.equals compares RGB and alpha, so clicking the active colour again skips the
          // broadcast.
          if ( !currentColor.equals( Color.BLACK ) )
          {
            currentColor = Color.BLACK;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Black" );
        }
      } );
      
      colorPanel.add( black );

      // create red button
      red = new JButton();
      red.setToolTipText( "Red" );
      ImageIcon redIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "red.png" );
      ImageIcon redSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pred.png" );
      red.setIcon( redIcon );
      red.setSelectedIcon( redSelectedIcon );
      red.setRolloverEnabled( false );
      red.setPreferredSize( buttonSize );
      red.setOpaque( true );
      red.setBorderPainted( false );
      hintManager.register( red, "Select the color Red" );
      red.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      red.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          if ( !currentColor.equals( Color.RED ) )
          {
            currentColor = Color.RED;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Red" );
        }
      } );
      
      colorPanel.add( red );

      // create blue button
      blue = new JButton();
      blue.setToolTipText( "Blue" );
      ImageIcon blueIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "blue.png" );
      ImageIcon blueSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pblue.png" );
      blue.setIcon( blueIcon );
      blue.setSelectedIcon( blueSelectedIcon );
      blue.setRolloverEnabled( false );
      blue.setPreferredSize( buttonSize );
      blue.setOpaque( true );
      blue.setBorderPainted( false );
      hintManager.register( blue, "Select the color Blue" );
      blue.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      blue.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          if ( !currentColor.equals( Color.BLUE ) )
          {
            currentColor = Color.BLUE;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Blue" );
        }
      } );
      
      colorPanel.add( blue );

      // create green button
      green = new JButton();
      green.setToolTipText( "Green" );
      ImageIcon greenIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "green.png" );
      ImageIcon greenSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pgreen.png" );
      green.setIcon( greenIcon );
      green.setSelectedIcon( greenSelectedIcon );
      green.setRolloverEnabled( false );
      green.setPreferredSize( buttonSize );
      green.setOpaque( true );
      green.setBorderPainted( false );
      hintManager.register( green, "Select the color Green" );
      green.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      green.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          if ( !currentColor.equals( Color.GREEN ) )
          {
            currentColor = Color.GREEN;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Green" );
        }
      } );
      
      colorPanel.add( green );
      

      // create purple button
      purple = new JButton();
      purple.setToolTipText( "Purple" );
      ImageIcon purpleIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "purple.png" );
      ImageIcon purpleSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "ppurple.png" );
      purple.setIcon( purpleIcon );
      purple.setSelectedIcon( purpleSelectedIcon );
      purple.setRolloverEnabled( false );
      purple.setPreferredSize( buttonSize );
      purple.setOpaque( true );
      purple.setBorderPainted( false );
      // This hex value is also the purple key in setSelected's button map and the colour decoded
      // by the click handler.
      purple.setBackground( Color.decode( "#730099" ) );
      hintManager.register( purple, "Select the color Purple" );
      purple.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      purple.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          // Decoded again on each click; it still matches an earlier decoded purple, because Color
          // compares by value.
          Color purpleColor = Color.decode( "#730099" );
          
          if ( !currentColor.equals( purpleColor ) )
          {
            currentColor = purpleColor;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Purple" );
        }
      } );
      
      colorPanel.add( purple );
      

      // create yellow button
      yellow = new JButton();
      yellow.setToolTipText( "Yellow" );
      ImageIcon yellowIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "yellow.png" );
      ImageIcon yellowSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pyellow.png" );
      yellow.setIcon( yellowIcon );
      yellow.setSelectedIcon( yellowSelectedIcon );
      yellow.setRolloverEnabled( false );
      yellow.setPreferredSize( buttonSize );
      yellow.setOpaque( true );
      yellow.setBorderPainted( false );
      hintManager.register( yellow, "Select the color Yellow" );
      yellow.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      yellow.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          if ( !currentColor.equals( Color.YELLOW ) )
          {
            currentColor = Color.YELLOW;
            setBrushColor( currentColor );
          }
          
          postStatus( "Color changed to Yellow" );
        }
      } );
      
      colorPanel.add( yellow );
      
      // create a colormenu
      colorMenu = new JButton();
      colorMenu.setToolTipText( "More Colors" );
      ImageIcon rainbowIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "Rainbow_Icon.png" );
      ImageIcon rainbowSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pRainbow_Icon.png" );
      colorMenu.setIcon( rainbowIcon );
      colorMenu.setSelectedIcon( rainbowSelectedIcon );
      colorMenu.setRolloverEnabled( false );
      colorMenu.setPreferredSize( buttonSize );
      colorMenu.setOpaque( true );
      colorMenu.setBorderPainted( true );
      hintManager.register( colorMenu, "Select a color from a color chooser" );
      colorMenu.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      // adds action listener to button
      colorMenu.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          colorChooser.setPreviewPanel( new JPanel() ); // empty preview panel
          // "colorMenu" is not one of the hex keys, so setSelected clears all presets and marks
          // the chooser button while the dialog is open.
          setSelected( "colorPanel", "colorMenu" );
          
          ActionListener okListener = new ActionListener()
          {
            public void actionPerformed( ActionEvent e )
            {
              colorPicked = colorChooser.getColor();
              // For now this marks the old currentColor. The new colour is applied and marked
              // after the modal dialog returns.
              setSelected( "colorPanel", toRGB( currentColor ) );
            }
          };
          ActionListener cancelListener = new ActionListener()
          {
            public void actionPerformed( ActionEvent e )
            {
              colorPicked = currentColor;
              // Cancel stores the current colour, so the code after the dialog applies that same
              // colour again and posts a status message naming it.
              setSelected( "colorPanel", toRGB( currentColor ) );
            }
          };
          
          // The dialog is modal, so setVisible blocks this handler until it closes. The OK or
          // Cancel listener has therefore already run when colorPicked is read below.
          JDialog dialog =
            JColorChooser.createDialog( CommandPanel.this.getParent(), "Pick a color", true,
              colorChooser, okListener, cancelListener );
          dialog.setVisible( true );
          
          // Null only until OK or Cancel has run once. Otherwise the picked or unchanged colour is
          // applied, which also marks its button again through setBrushColor.
          if ( colorPicked != null )
          {
            currentColor = colorPicked;
            setBrushColor( currentColor );
            postStatus( "Color changed to " + Brush.toRGB( currentColor ) );
          }
        }
      } );
      
      colorPanel.add( colorMenu );

      // Set the default selection
      setSelected( "colorPanel", "#000000" );
    }

    /**
     * Builds the nine tool buttons. Each click marks its button and sends a brush with a fixed
     * width and transparency, then stores it in prevBrush. Drawing tools take currentColor,
     * erasers and the selector send a null colour, and the pointer uses its own colour and
     * transparency.
     */
    private void createBrushPanel()
    {
      // Create panel
      brushPanel = new JPanel();
      brushPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
      brushPanel.setBorder( BorderFactory.createTitledBorder( "" ) );

      pen = new JButton();
      pen.setToolTipText( "Fountain Pen" );
      ImageIcon penIcon = TracePane.createImageIcon( "img" + File.separator +
        "icons" + File.separator + "pen.png" );
      ImageIcon penSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "ppen.png" );
      pen.setIcon( penIcon );
      pen.setSelectedIcon( penSelectedIcon );
      pen.setRolloverEnabled( false );
      pen.setPreferredSize( buttonSize );
      pen.setOpaque( true );
      pen.setBorderPainted( true );
      // The pen starts marked, but no brush is sent to listeners while the panel is built.
      pen.setSelected( true );
      hintManager.register( pen, "Select the Round Brush with Pressure" );
      pen.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

      pen.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "round" );
          setBrush( Brush.Shape.round, 3, OPAQUE, currentColor, false, InputMode.WRITING, null );
          
          postStatus( "Switched to fountain pen" );
        }
      } );
      
      brushPanel.add( pen );

      // prevBrush starts as a default Brush, so restorePrevBrush called before any tool click
      // replays whatever that constructor sets.
      prevBrush = new Brush();
      
      pencil = new JButton();
      pencil.setToolTipText( "Pencil" );
      ImageIcon pencilIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pencil.png" );
      ImageIcon pencilSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "ppencil.png" );
      pencil.setIcon( pencilIcon );
      pencil.setSelectedIcon( pencilSelectedIcon );
      pencil.setRolloverEnabled( false );
      pencil.setPreferredSize( buttonSize );
      pencil.setOpaque( true );
      pencil.setBorderPainted( true );
      hintManager.register( pencil, "Select the Round Brush without Pressure" );
      pencil.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      pencil.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "pixel" );
          setBrush( Brush.Shape.pixel, 1, OPAQUE, currentColor, false, InputMode.WRITING, null );
          
          postStatus( "Switched to pencil" );
        }
      } );

      
      brushPanel.add( pencil );

      brush = new JButton();
      brush.setToolTipText( "Tear Drop Brush" );
      ImageIcon brushIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "brush.png" );
      ImageIcon brushSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pbrush.png" );
      brush.setIcon( brushIcon );
      brush.setSelectedIcon( brushSelectedIcon );
      brush.setRolloverEnabled( false );
      brush.setPreferredSize( buttonSize );
      brush.setOpaque( true );
      brush.setBorderPainted( true );
      hintManager.register( brush, "Select the Tear Drop Brush" );
      brush.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      brush.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "teardrop" );
          setBrush( Brush.Shape.teardrop, 8, OPAQUE, currentColor, false, InputMode.WRITING, null );
          postStatus( "Switched to tear drop brush" );
        }
      } );
      
      brushPanel.add( brush );

      line = new JButton();
      line.setToolTipText( "Line Tool" );
      ImageIcon lineIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "line.png" );
      ImageIcon lineSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pline.png" );
      line.setIcon( lineIcon );
      line.setSelectedIcon( lineSelectedIcon );
      line.setRolloverEnabled( false );
      line.setPreferredSize( buttonSize );
      line.setOpaque( true );
      line.setBorderPainted( true );
      hintManager.register( line, "Select the Line Tool" );
      line.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      line.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "line" );
          // The line tool is the only button that sends InputMode.SKETCHING, and restorePrevBrush
          // maps Shape.line back to that mode.
          setBrush( Brush.Shape.line, 3, OPAQUE, currentColor, false, InputMode.SKETCHING, null );
          
          postStatus( "Switched to the Line Tool" );
        }
      } );
      
      brushPanel.add( line );

      highlighter = new JButton();
      highlighter.setToolTipText( "Highlighter" );
      ImageIcon highlighterIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "highlighter.png" );
      ImageIcon highlighterSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "phighlighter.png" );
      highlighter.setIcon( highlighterIcon );
      highlighter.setSelectedIcon( highlighterSelectedIcon );
      highlighter.setRolloverEnabled( false );
      highlighter.setPreferredSize( buttonSize );
      highlighter.setOpaque( true );
      highlighter.setBorderPainted( true );
      hintManager.register( highlighter, "Select the Highlighter" );
      highlighter.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      highlighter.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "highlighter" );
          // The highlighter takes currentColor, but marking it disables the palette. Its colour is
          // therefore the one current when it was chosen.
          setBrush( Brush.Shape.highlighter, 9, OPAQUE, currentColor, false, InputMode.WRITING, null );
          
          postStatus( "Switched to highlighter" );
        }
      } );
      
      brushPanel.add( highlighter );
      
      sEraser = new JButton();
      sEraser.setToolTipText( "Stroke Eraser" );
      ImageIcon sEraserIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "seraser.png" );
      ImageIcon sEraserSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pseraser.png" );
      sEraser.setIcon( sEraserIcon );
      sEraser.setSelectedIcon( sEraserSelectedIcon );
      sEraser.setRolloverEnabled( false );
      sEraser.setPreferredSize( buttonSize );
      sEraser.setOpaque( true );
      sEraser.setBorderPainted( true );
      hintManager.register( sEraser, "Select the Erase by Stroke Eraser" );
      sEraser.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      sEraser.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "sEraser" );
          // Erasers send no colour and set the eraser flag. The two erasers differ only in
          // EraseMode, which restorePrevBrush uses to choose the sEraser or pEraser key.
          setBrush( Brush.Shape.eraser, 20, OPAQUE, null, true, 
            InputMode.ERASING, EraseMode.ERASE_BY_STROKE );
          
          postStatus( "Switched to Eraser in Erase by Stroke mode" );
        }
      } );
      
      brushPanel.add( sEraser );
      
      pEraser = new JButton();
      pEraser.setToolTipText( "Point Eraser" );
      ImageIcon pEraserIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "peraser.png" );
      ImageIcon pEraserSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pperaser.png" );
      pEraser.setIcon( pEraserIcon );
      pEraser.setSelectedIcon( pEraserSelectedIcon );
      pEraser.setRolloverEnabled( false );
      pEraser.setPreferredSize( buttonSize );
      pEraser.setOpaque( true );
      pEraser.setBorderPainted( true );
      hintManager.register( pEraser, "Select the Erase by Point Eraser" );
      pEraser.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      pEraser.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "pEraser" );
          setBrush( Brush.Shape.eraser, 20, OPAQUE, null, true, 
            InputMode.ERASING, EraseMode.ERASE_BY_POINT );
          
          postStatus( "Switched to Eraser in Erase by Point mode" );
        }
      } );
      
      brushPanel.add( pEraser );

      selector = new JButton();
      selector.setToolTipText( "Selection Tool" );
      ImageIcon selectorIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "selector.png" );
      ImageIcon selectorSelectedIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pselector.png" );
      selector.setIcon( selectorIcon );
      selector.setSelectedIcon( selectorSelectedIcon );
      selector.setRolloverEnabled( false );
      selector.setPreferredSize( buttonSize );
      selector.setOpaque( true );
      selector.setBorderPainted( true );
      hintManager.register( selector, "Select the Selection Tool" );
      selector.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      selector.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "selection" );
          // Width 0 and no colour. restorePrevBrush maps Shape.selection back to
          // InputMode.SELECTING.
          setBrush( Brush.Shape.selection, 0, OPAQUE, null, false, InputMode.SELECTING, null );
          
          postStatus( "Switched to the Selection Tool" );
        }
      } );
      
      brushPanel.add( selector );

      pointer = new JButton();
      pointer.setToolTipText( "Pointer" );
      ImageIcon pointerIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pointer.png" );
      ImageIcon pointerSelectedIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "ppointer.png" );
      pointer.setIcon( pointerIcon );
      pointer.setSelectedIcon( pointerSelectedIcon );
      pointer.setRolloverEnabled( false );
      pointer.setPreferredSize( buttonSize );
      pointer.setOpaque( true );
      pointer.setBorderPainted( true );
      hintManager.register( pointer, "Select the Pointer" );
      pointer.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      pointer.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          setSelected( "brushPanel", "pointer" );
          // Uses the pointer's own colour and alpha of 100 instead of currentColor, so the colour
          // buttons do not affect it; setSelected also disables the palette for it.
          setBrush( Brush.Shape.pointer, 0, POINTER_TRANSPARENCY, POINTER_COLOUR, false, InputMode.WRITING, null );
         
          postStatus( "Switched to pointer" );
        }
      } );
      
      brushPanel.add( pointer );
    }
    
    public void toggleColorPalette( boolean editableColourPalette )
    {
      // Only the enabled state changes; which colour button is marked stays as it was.
      black.setEnabled( editableColourPalette );
      red.setEnabled( editableColourPalette );
      blue.setEnabled( editableColourPalette );
      green.setEnabled( editableColourPalette );
      purple.setEnabled( editableColourPalette );
      yellow.setEnabled( editableColourPalette );
      colorMenu.setEnabled( editableColourPalette );
    }
    
    /**
     * Switches the tool buttons together with the palette. Disabling pushes the pointer brush with
     * updatePrev false, so prevBrush still holds the user's tool. Enabling replays prevBrush,
     * which then enables the palette only for the round, pixel, teardrop and line shapes.
     */
    public void setBrushEnabled( boolean enableState )
    {
      // Colours can only change when pointer is not active.
      this.toggleColorPalette( enableState );
      
      pen.setEnabled( enableState );
      pencil.setEnabled( enableState );
      brush.setEnabled( enableState );
      line.setEnabled( enableState );
      sEraser.setEnabled( enableState );
      pEraser.setEnabled( enableState );
      highlighter.setEnabled( enableState );
      pointer.setEnabled( enableState );
      selector.setEnabled( enableState );
      
      if ( !enableState )
      {
        // This is disabled, but possibly accessed through playback mode
        this.setBrush( Brush.Shape.pointer, 0, POINTER_TRANSPARENCY, POINTER_COLOUR, false, InputMode.WRITING, null, false );
      }
      else
      {
        // This is enabled, but may have been disabled through playback mode
        this.restorePrevBrush();
      }
    }
        
    /**
     * Marks the matching colour button and writes the colour into prevBrush in place, so a later
     * restore keeps it, then broadcasts. Listeners receive only the colour, not a new brush.
     */
    private void setBrushColor( Color colorToSet )
    {
      setSelected( "colorPanel", toRGB( colorToSet ) );
      this.prevBrush.setColor( colorToSet );
      for ( CommandPanelListener listener : listeners )
      {
        listener.setBrushColor( colorToSet );
      }
    }
    
    /**
     * Replaces prevBrush with a new Brush before broadcasting. Brush does not store the input
     * mode, so restorePrevBrush has to derive it again.
     */
    private void setBrush( Shape shape, float width, int transparency, Color colour, boolean eraser, InputMode inputMode, EraseMode eraseMode )
    {
      this.prevBrush = new Brush( shape, width, transparency, colour, eraser, eraseMode );
      for ( CommandPanelListener listener : listeners )
      {
        listener.setBrush( shape, width, transparency, colour, eraser, inputMode, eraseMode );
      }
    }
    
    // When the updatePrev parameter is false, the brush will not be copied to prevBrush
    private void setBrush( Shape shape, float width, int transparency, Color colour, boolean eraser, InputMode inputMode, EraseMode eraseMode, boolean updatePrev )
    {
      // Only setBrushEnabled(false) passes false here, which keeps prevBrush for the later
      // restore.
      if ( updatePrev )
      {
        this.prevBrush = new Brush( shape, width, transparency, colour, eraser, eraseMode );
      }
      for ( CommandPanelListener listener : listeners )
      {
        listener.setBrush( shape, width, transparency, colour, eraser, inputMode, eraseMode );
      }
      
    }

    /**
     * name chooses the group. For "brushPanel", each of the nine tool buttons is set on or off by
     * comparing its key, and the matching branch sets the palette; an unknown key clears every
     * tool button and leaves the palette as it was. For "colorPanel", the key is an uppercase
     * #RRGGBB string.
     */
    public void setSelected( String name, String brushOrColor )
    {
      if ( name.equals( "brushPanel" ) )
      {
        // The keys for round, pixel, teardrop, line, highlighter, pointer and selection must equal
        // the shape's toString(), since restorePrevBrush passes that here.
        if ( brushOrColor.equals( "round" ) )
        {
          pen.setSelected( true );
          toggleColorPalette( true );
        }
        else
        {
          pen.setSelected( false );
        }
        if ( brushOrColor.equals( "pixel" ) )
        {
          pencil.setSelected( true );
          toggleColorPalette( true );
        }
        else
        {
          pencil.setSelected( false );
        }
        if ( brushOrColor.equals( "teardrop" ) )
        {
          brush.setSelected( true );
          toggleColorPalette( true );
        }
        else
        {
          brush.setSelected( false );
        }
        if ( brushOrColor.equals( "sEraser" ) )
        {
          sEraser.setSelected( true );
          toggleColorPalette( false );
        }
        else
        {
          sEraser.setSelected( false );
        }
        if ( brushOrColor.equals( "pEraser" ) )
        {
          pEraser.setSelected( true );
          toggleColorPalette( false );
        }
        else
        {
          pEraser.setSelected( false );
        }
        if ( brushOrColor.equals( "highlighter" ) )
        {
          highlighter.setSelected( true );
          toggleColorPalette( false );
        }
        else
        {
          highlighter.setSelected( false );
        }
        if ( brushOrColor.equals( "pointer" ) )
        {
          pointer.setSelected( true );
          toggleColorPalette( false );
        }
        else
        {
          pointer.setSelected( false );
        }
        if ( brushOrColor.equals( "selection" ) )
        {
          selector.setSelected( true );
          toggleColorPalette( false );
        }
        else
        {
          selector.setSelected( false );
        }
        if ( brushOrColor.equals( "line" ) )
        {
          line.setSelected( true );
          toggleColorPalette( true );
        }
        else
        {
          line.setSelected( false );
        }
      }
      else if ( name.equals( "colorPanel" ) )
      {
        // Rebuilt on each call. The keys must be uppercase to match toRGB output; for example,
        // Color.RED gives "#FF0000".
        LinkedHashMap<String, JButton> buttonlist = new LinkedHashMap<String, JButton>();
        buttonlist.put( "#000000", black );
        buttonlist.put( "#FF0000", red );
        buttonlist.put( "#0000FF", blue );
        buttonlist.put( "#00FF00", green );
        buttonlist.put( "#730099", purple );
        buttonlist.put( "#FFFF00", yellow );
        // All presets are cleared first, so at most one preset is marked after this call.
        for ( JButton thisButton : buttonlist.values() )
        {
          if ( thisButton.isSelected() )
          {
            thisButton.setSelected( false );
          }
        }
        // For a preset key the chooser button is cleared. Any other value, including "0" from a
        // null colour or the word "colorMenu", marks the chooser button instead.
        if ( buttonlist.containsKey( brushOrColor ) )
        {
          colorMenu.setSelected( false );
          buttonlist.get( brushOrColor ).setSelected( true );
        }
        else
        {
          // brushOrColor is an RGB value not covered by the preset JButtons, so
          // assume it was set with the colourMenu 
          colorMenu.setSelected( true );
        }
      }
    }
    
    /**
     * Replays prevBrush in four steps: mark the tool, mark the colour, set the palette, then work
     * out the input mode and broadcast. The broadcast goes through the seven-argument setBrush,
     * which stores a fresh copy in prevBrush.
     */
    public void restorePrevBrush()
    {
      // Both erasers share Shape.eraser, whose name matches no key, so the erase mode chooses
      // between sEraser and pEraser.
      if ( this.prevBrush.isEraser() )
      {
        if ( this.prevBrush.getEraseMode().equals( EraseMode.ERASE_BY_STROKE ) )
        {
          setSelected( "brushPanel", "sEraser" );
        }
        else if ( this.prevBrush.getEraseMode().equals( EraseMode.ERASE_BY_POINT ) )
        {
          setSelected( "brushPanel", "pEraser" );
        }
      }
      else
      {
        setSelected( "brushPanel", this.prevBrush.getShape().toString() );
      }
      
      // An eraser or the selector has a null colour, which toRGB turns into "0", so the chooser
      // button gets marked.
      setSelected( "colorPanel", toRGB( this.prevBrush.getColor() ) );
      // Sets the palette by the same rule setSelected applies to these shapes: round, pixel,
      // teardrop and line enable it, and every other shape disables it.
      if ( this.prevBrush.getShape().equals( Shape.round ) || 
           this.prevBrush.getShape().equals( Shape.pixel ) ||
           this.prevBrush.getShape().equals( Shape.teardrop ) ||
           this.prevBrush.getShape().equals( Shape.line ) )
      {
        toggleColorPalette( true );
      }
      else
      {
        toggleColorPalette( false );
      }
      
      // Follows the modes the tool buttons send. For example, Shape.pointer and Shape.highlighter
      // fall through to WRITING, just as their buttons send it.
      InputMode inputMode;
      if ( this.prevBrush.isEraser() )
      {
        inputMode = InputMode.ERASING;
      }
      else if ( this.prevBrush.getShape().equals( Shape.selection ) )
      {
        inputMode = InputMode.SELECTING;
      }
      else if ( this.prevBrush.getShape().equals( Shape.round ) ||
                this.prevBrush.getShape().equals( Shape.pixel ) ||
                this.prevBrush.getShape().equals( Shape.teardrop ) )
      {
        inputMode = InputMode.WRITING;
      }
      else if ( this.prevBrush.getShape().equals( Shape.line ) )
      {
        inputMode = InputMode.SKETCHING;
      }
      else
      {
        inputMode = InputMode.WRITING;
      }
      
      setBrush( this.prevBrush.getShape(), this.prevBrush.getWidth(), 
          this.prevBrush.getTransparency(),
        this.prevBrush.getColor(), this.prevBrush.isEraser(), inputMode, this.prevBrush.getEraseMode() );
    }

    /**
     * Produces the #RRGGBB keys used by setSelected; null gives "0", which matches no key.
     * Example: purple (115, 0, 153) formats to "730099", which becomes "#730099" after
     * uppercasing.
     */
    private String toRGB( Color c )
    {
      if ( c == null )
      {
        return "0";
      }
      else
      {
        // %02x pads each channel to two hex digits, so a channel of 0 gives "00" rather than "0".
        // Alpha is not included.
        return "#" + String.format( "%02x%02x%02x", c.getRed(),
          c.getGreen(), c.getBlue() ).toUpperCase();
      }
    }
  }
  
  /**
   * Playback row with a read-only slider that steps once per second, then removes itself and
   * re-enables the tools.
   */
  private class PlaybackPanel extends JPanel
  {
    private static final long serialVersionUID = -973247673443140617L;
    private JSlider animationProgress;
    
    /**
     * Example: a duration of 2500 gives ceil(2.5) = 3, so the slider runs from 0 to 4. The runs at
     * about 0 to 3 seconds raise it to 4. The run at about 4 seconds sees the maximum, sleeps 1.5
     * seconds and posts the restore, so the tools return roughly 5.5 seconds after construction.
     */
    public PlaybackPanel( long duration )
    {
      // Round the duration up to nearest second.
      int sliderMax = (int) Math.ceil( duration / 1000.0 );
      // Disabled, so the slider only shows progress and cannot be dragged.
      this.animationProgress = new JSlider( 0, sliderMax + 1, 0 );
      this.animationProgress.setEnabled( false );
      this.add( this.animationProgress, 0.5f );
      
      // This runs on the java.util.Timer thread, which hands the slider and panel changes to the
      // Swing event thread. The timer starts as soon as the panel is constructed, so progress is
      // counted from enableAnimationPanel onward.
      TimerTask updateProgress = new TimerTask()
      {
        public void run()
        {
          // Reads the value left by earlier posted updates and compares it with sliderMax + 1, the
          // same maximum the slider was built with.
          if ( animationProgress.getValue() >= sliderMax + 1 )
          {
            // Cancelling stops later runs, but this run still goes on through the sleep, and posts
            // the layout restore and the setValue at the end.
            this.cancel();
            try
            {
              // Keep disabled control panel for a few seconds 
              // after finishing animation.
              Thread.sleep( 1500 );
            }
            catch ( InterruptedException ex )
            { 
            }

            // The layout swap runs on the Swing thread: remove this row, go back to one cell, add
            // the tool panels again and re-enable them, which also replays prevBrush to listeners.
            SwingUtilities.invokeLater( new Runnable()
            {
              public void run()
              {
                CommandPanel.this.remove( PlaybackPanel.this );
                CommandPanel.this.setLayout( new GridLayout( 1, 1 ) );
                CommandPanel.this.add( CommandPanel.this.brushAndControlPanels, 0f );            
                CommandPanel.this.revalidate();
                CommandPanel.this.setBrushAndControlsPanelEnabled( true );
              }
            } );
          }
          // Posted on every run, including the final one, so each second advances the slider one
          // step.
          SwingUtilities.invokeLater( new Runnable()
          {
            public void run()
            {
              animationProgress.setValue( animationProgress.getValue() + 1 );
            }
          } );
        }
      };
      // A daemon timer, so it does not keep the JVM running. Each PlaybackPanel creates its own
      // timer.
      Timer timer = new Timer( true );
      long delay = 0;
      long period = 1000;
      // Fixed rate with no delay: the first step is counted at once, then one every 1000 ms.
      timer.scheduleAtFixedRate( updateProgress, delay, period );
    }
  }
  
  /**
   * Page, clear, undo and redo buttons. Their handlers broadcast to listeners and post status
   * messages around each command.
   */
  private class ControlPanel extends JPanel
  {
    private static final long serialVersionUID = 7980616516971312339L;
    private JButton _bUp;
    private JButton _bDown;
    private JButton clearCanvas;
    private JButton undo;
    private JButton redo;
    
    public ControlPanel()
    {
      super();
      this.setLayout( new GridLayout( 1, 1 ) );
      this.setBorder( BorderFactory.createTitledBorder( "" ) );

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
      
       _bUp = new JButton( "" );
      _bUp.setPreferredSize( buttonSize );
      _bUp.setToolTipText( "Page Up" );
      ImageIcon pageUpIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "pageUp.png" );
      _bUp.setIcon( pageUpIcon );
      hintManager.register( _bUp, "Previous page" );
      _bUp.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

       _bDown = new JButton( "" );
      _bDown.setPreferredSize( buttonSize );
      _bDown.setToolTipText( "Page Down" );
      ImageIcon pageDownIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "pageDown.png" );
      _bDown.setIcon( pageDownIcon );
      hintManager.register( _bDown, "Next page" );
      _bDown.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

      undo = new JButton( "" );
      undo.setPreferredSize( buttonSize );
      undo.setToolTipText( "Undo" );
      ImageIcon undoIcon = TracePane.createImageIcon( "img"+ 
        File.separator + "icons" + File.separator + "undo.png" );
      undo.setIcon( undoIcon );
      hintManager.register( undo, "Undo the previous action" );
      undo.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

      redo = new JButton( "" );
      redo.setPreferredSize( buttonSize );
      redo.setToolTipText( "Redo" );
      ImageIcon redoIcon = TracePane.createImageIcon( "img" +
        File.separator + "icons" + File.separator + "redo.png" );
      redo.setIcon( redoIcon );
      hintManager.register( redo, "Redo the previous action" );
      redo.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

      clearCanvas = new JButton( "" );
      clearCanvas.setPreferredSize( buttonSize );
      clearCanvas.setToolTipText( "Clear Canvas" );
      ImageIcon clearIcon = TracePane.createImageIcon( "img" + 
        File.separator + "icons" + File.separator + "clear.png" );
      clearCanvas.setIcon( clearIcon );
      hintManager.register( clearCanvas, "Clear the canvas" );
      clearCanvas.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
      
      _bUp.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          postStatus( "Page up button clicked" );
          
          // Page 1 is the lower bound, so listeners are not told and the counter stays where it
          // is.
          if ( _currentPage <= 1 )
          {
            postStatus( "This is the first page" );
            return;
          }
          // Listeners move first, then the shared counter is lowered.
          pageUp();
          _currentPage--;
        }
      } );
      
      _bDown.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          postStatus( "Page down button clicked" );
          
          // Listeners are always told to page down; only the counters depend on the checks below.
          pageDown();
          
          // Example: with 3 pages, page 2 goes to 3. On page 3 both counters become 4, so paging
          // down past the last page adds a page.
          if ( _currentPage < _pages )
          {
            _currentPage++;
          }
          else if ( _currentPage == _pages )
          {
            _currentPage++;
            _pages++;
          }
          else
          {
            // The page buttons never take _currentPage above _pages, so this branch is reached
            // only if the public counters were set elsewhere. The message is logged and printed,
            // and listeners have already been paged by this point.
            log.warning( "Current page is larger than pages" );
            System.err.println( "Current page is larger than pages" );
          }
        }
        
      } );
      
      undo.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          postStatus( "Undoing the previous action" );
          for ( CommandPanelListener listener : listeners )
          {
            listener.undo();
          }
          postStatus( "The previous action has been undone" );
        }
      } );
      
      redo.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          postStatus( "redoing the previous action" );
          for ( CommandPanelListener listener : listeners )
          {
            listener.redo();
          }
          postStatus( "The previous action has been redone" );
        }
      } );

      clearCanvas.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          postStatus( "Clearing canvas" );
          clearCanvases();
          postStatus( "Canvas has been cleared" );
        }
      } );

      buttonPanel.add( _bUp );
      buttonPanel.add( _bDown );
      buttonPanel.add( clearCanvas );
      
      this.add( buttonPanel );
    }
    
    /**
     * Called from setBrushAndControlsPanelEnabled, so page and clear are locked during playback
     * together with the tools.
     */
    public void setControlsEnabled( boolean state )
    {
      this._bUp.setEnabled( state );
      this._bDown.setEnabled( state );
      this.clearCanvas.setEnabled( state );
    }
  }
}
