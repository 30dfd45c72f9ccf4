package ink.elements;

import ink.brushes.Renderer;
import ink.brushes.RendererProvider;
import ink.canvas.EraseMode;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;

/**
 *
 * Encapsulates brush characteristics
 *
 */
public class Brush implements Cloneable, Serializable {

	private static final long serialVersionUID = -6134459251745274014L;
	
	private static final Shape DEFAULT_SHAPE = Shape.round;
	private static final Color DEFAULT_COLOR = Color.BLACK;
	private static final float DEFAULT_WIDTH = 3;
	private static final int DEFAULT_TRANSPARENCY = 255;

	// RasterOp operation that's used when rendering the path of this brush
	public static enum RasterOp {
		NO_OP,
		COPY_PEN,
		MASK_PEN;
	}

	// The rendered color
	private Color _color;
	
	// Brush width
	private float _width;
	
	// Brush height
	private double _height;
	
	// Brush tip
	private Shape _tipShape;
	
	// The raster operator when this brush renders its path
	private RasterOp _rasterOp;
	
	// Indicates whether rendering for this Brush needs to be antialiased
	private boolean _antiAliased;

	// Indicates whether ink for this Brush needs to fit to curve
	private boolean _fitToCurve;

	// Indicates if pressure value should be factored into pen width
	private boolean _ignorePressure;
    
	// Opacity of the brush, 255 by default
    private int transparency;
    
    private boolean _eraser;

	private EraseMode _eraseMode;

	// Listeners
	private LinkedList<BrushListener> _listeners;

	/**
	 * This constructor leaves the erase mode null.
	 */
	public Brush()
	{
		setShape(DEFAULT_SHAPE);
		setColor(DEFAULT_COLOR);
		setWidth(DEFAULT_WIDTH);
		setEraser(false);
		setAntiAliased(true);
		setRasterOp(RasterOp.COPY_PEN);
		setTransparency(DEFAULT_TRANSPARENCY);
		_listeners = null;
	}
	
	public Brush(Shape name, float width, int alpha, Color mainColor, boolean eraser, EraseMode eraseMode)
	{
		// Set properties from given values
		setShape(name);
		setColor(mainColor);
		setWidth(width);
		setEraser(eraser);
		setAntiAliased(true);
		setRasterOp(RasterOp.COPY_PEN);
		setTransparency(alpha);
		setEraserMode(eraseMode);
		_listeners = null;
	}

	public void setRasterOp(RasterOp rasterOp)
	{
		_rasterOp = rasterOp;			
	}
	public RasterOp getRasterOp() { return _rasterOp; }
	
	/**
	 * Constructs a new renderer
	 * @return a new Renderer instance
	 */
	public Renderer getRenderer()
	{
		// The renderer is looked up by the shape's enum name, and a new instance is made on every
		// call.
		return RendererProvider.getRenderer(_tipShape.toString()).createNewRenderer();
	}
	
	
	/** @return the color */
    public Color getColor() { return _color; }
	
    public void addBrushListener(BrushListener listener)
    {
    	if (_listeners == null)
    	{
    		_listeners = new LinkedList<BrushListener>();
    	}
    	_listeners.add(listener);
    }
    
    
	/** @return the width */
    public float getWidth() { return _width; }

    /** @return the shape */
    public Shape getShape() { return _tipShape; }

	public boolean isEraser() {
		return _eraser;
	}
	public void setEraser(boolean eraser) {
		this._eraser = eraser;
	}
	
	/** Set the shape
	 * @param tipName
	 */
	@Deprecated
	public void setShape(String tipName) {this.setShape(Shape.valueOf(tipName)); }

	/** Set the brush Shape */ 
	public void setShape(Shape tipName)
	{		
		// Notify listeners of a pointer change
		if ((_tipShape != null) && (Shape.pointer.equals(_tipShape)) && (!Shape.pointer.equals(tipName))
				&& (_listeners != null))
		{
			// Runs only when leaving the pointer shape, and before the new shape is stored.
			for (BrushListener listener : _listeners)
			{
				listener.switchFromPointer();
			}
		}
		_tipShape = tipName;
		
		if (_listeners != null)
		{
			for (BrushListener listener : _listeners)
			{
				// Listeners are notified on every call, even when the shape is unchanged.
				listener.brushShapeChanged(this);
			}
		}
	}
	
	@Override
	public Brush clone()
	{
		// Listeners are not carried over; the copy starts with none.
		Brush result = new Brush();
		result._color = this._color;
		result._width = this._width;
		result._height = this._height;
		result._tipShape = this._tipShape;
		result._rasterOp = this._rasterOp;
		result._antiAliased = this._antiAliased;
		result._fitToCurve = this._fitToCurve;
		result._ignorePressure = this._ignorePressure;
		result._eraser = this._eraser;
		result._eraseMode = this._eraseMode;
		result.transparency = this.transparency;
		return result;
	}
	/**
	 * Set the color
	 * @param main the fill color to set
	 */
	public void setColor(Color main) { this._color = main;}

	public EraseMode getEraseMode() {
		return _eraseMode;
	}

	public void setEraserMode(EraseMode eraserMode) {
		this._eraseMode = eraserMode;
	}
	
	/**
	 * Sets the Width of the pen
	 * @param width
	 */
	public void setWidth(float width) {this._width = width;}


	/**
	 * Loads a brush from an InkML brush.
	 * @param aBrush
	 * @return
	 */
	public static Brush fromInkML(ink.external.inkml.Brush aBrush)
	{
		Brush result = new Brush();
		try
		{
			// InkML stores transparency, the inverse of the opacity kept here: a stored 0 gives
			// opacity 255, a stored 55 gives 200.
			result.setTransparency(255 - Integer.parseInt(aBrush.getBrushProperty("transparency")));
			// The same opacity becomes the color's alpha. The color string must be something
			// Integer.decode accepts, such as the '#RRGGBB' that toInkML writes.
			result.setColor(new Color(toRGBA(aBrush.getBrushProperty("color"),
					255 - Integer.parseInt(aBrush.getBrushProperty("transparency"))),
					true));
			result.setShape(Shape.valueOf(aBrush.getBrushProperty("shape")));
			result.setEraser(aBrush.getBrushProperty("type").equals("eraser"));
			// A missing or unknown erase method is ignored and leaves the erase mode as it was.
			try {
				result.setEraserMode(EraseMode.valueOf(aBrush.getBrushProperty("eraseMethod")));
			}catch(Exception ex){}
		}
		catch (NumberFormatException ex)
		{
			// Bad transparency or color numbers surface as an Error, not a checked exception. An
			// unknown shape name is not caught here.
			throw new Error("Invalid number format for color", ex);
		}

		return result;
	}

	/**
	 * Form a 32 bit RGBA from an alpha value and an RGB string.
	 */
	private static int toRGBA(String aHexString, int alpha) {
		// Alpha goes into the top byte and the RGB bits are ORed in below it. For example, alpha
		// 128 with '#FF0000' gives 0x80FF0000.
		int result = (alpha << 24) & 0xff000000;
		result = result | Integer.decode(aHexString);
		return result;
	}


	/** @return a string representing this in InkML */
	public String toInkML() {
		StringBuilder result = new StringBuilder();
		// The color is written without alpha; opacity travels only in the transparency property,
		// as 255 minus opacity.
		result.append("<brush>").
		append("<brushProperty name='color' value='#").append(toRGB(getColor())).append("' />").
		append("<brushProperty name='shape' value='").append(getShape()).append("' />").
		append("<brushProperty name='type' value='").append(_eraser?"eraser": "regular").append("' />").
		append("<brushProperty name='eraseMethod' value='").append(_eraseMode).append("' />").
		append("<brushProperty name='transparency' value='").append(255 - getTransparency()).append("' />").
		append("</brush>");
		return result.toString();
	}
	
	/** @return a string representing this color in RGB */
	public static String toRGB(Color aForeground) {
		// A null color is written as "0"; otherwise six uppercase hex digits, e.g. pure red gives
		// FF0000.
		if (aForeground == null) return "0";
		return String.format("%02x%02x%02x", aForeground.getRed(), aForeground.getGreen(), aForeground.getBlue()).toUpperCase();
	}

	public static enum Shape {
		
		round, pixel, teardrop, line, highlighter, eraser, selection, pointer;
		
		/** @return true if the shape denotes an ink tool */
		public boolean isDrawing() {
			return this == line || this == teardrop || this == highlighter || this == pixel || this == round;
		}
		
	}


	public void setAntiAliased(boolean aAntiAliased) {
		_antiAliased = aAntiAliased;
	}
	public boolean isAntiAliased() {
		return this._antiAliased;
	}


	/**
	 * Set opacity level
	 * @param aOpacity
	 */
	public void setTransparency(int aOpacity) {
		// The value is an opacity despite the name; 255 is the default.
		transparency = aOpacity;
	}
	/** @return the opacity */
	public int getTransparency() { return transparency; }

}
