/*
 * Renders a game's layered scene on an SWT canvas. It keeps one current play command per layer in
 * a map keyed "Layer_" plus the layer id, repaints every layer into an off-screen image, then
 * copies that image onto the canvas. Each draw_* method stores or clears one layer's command and
 * repaints, while the clear methods reset entries and also empty command lists held by the game
 * thread. initOffScreen must run before any drawing call, because the drawing code uses
 * offScreenImageGC without a null check. Animation timing lives in public fields shared across
 * repaints, and each repaint advances it by wall-clock time.
 */
package jp.cynoro.play;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.pelmelia.swt.graphics.BoundedTextLayout;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.play.model.PlayCommandAnime;
import jp.cynoro.play.model.PlayCommandImage;
import jp.cynoro.play.model.PlayCommandImageAnimation;
import jp.cynoro.play.model.PlayCommandImageButton;
import jp.cynoro.play.model.PlayCommandLoadButton;
import jp.cynoro.play.model.PlayCommandLoading;
import jp.cynoro.play.model.PlayCommandMessage;
import jp.cynoro.play.model.PlayCommandSaveButton;
import jp.cynoro.play.model.PlayCommandSelectMove;
import jp.cynoro.play.model.PlayCommandURL;
import jp.cynoro.play.model.PlayCommandWait;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PlayGameFrame extends Canvas {
	/**
	 * Source of the display and the settings (size, font size, layers, speed), and of the game
	 * thread whose command lists the clear methods empty.
	 */
	public GameWindowController wc;
	
	public Display display = null;
	
	public Composite base_composite = null;
	
	/**
	 * Replaced in the constructor from the settings, with 14 kept when the setting does not parse.
	 */
	public int font_size = 14;	
	
	/**
	 * GC on the canvas itself, used for every copy of the back buffer. It is replaced on each
	 * resize and disposed with the frame.
	 */
	public GC canvasGC = null;
	
	/**
	 * Defaults that the constructor overwrites from the custom size settings. They size the back
	 * buffer, the area each repaint clears and the size computeSize asks for.
	 */
	public int width = 320;
	public int height = 480;
	
	/**
	 * Back buffer owned by this frame. It is disposed on dispose, or when initOffScreen makes a
	 * new one.
	 */
	private Image offScreenImage;
	public GC offScreenImageGC = null;

	/**
	 * Paint order for the scene. drawOffScreenImage walks it from last to first, so the first
	 * entry ends up on top.
	 */
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	
	/**
	 * List taken from the settings, read only while layers is built.
	 */
	private ArrayList<Layer> layers_tmp = new ArrayList<Layer>();
	
	/**
	 * Current command per layer, or the String "NULL" for an empty layer. Hashtable rejects null
	 * values, so a marker string stands in for "nothing".
	 */
	private Hashtable<String, Object> layers_obj = new Hashtable<String, Object>();
	
	/**  For Animation Playing */
	public int select_image_index = 0;
	/**
	 * When true, the next PlayCommandAnime repaint restarts at frame 0 and resets start_time, the
	 * moment the current frame began.
	 */
	public boolean start_image_only = true;
	public long start_time = 0;
	
	/**  For Image Animation Playing */
	public ArrayList<PlayCommandImageAnimation> List_PlayAnimation = new ArrayList<PlayCommandImageAnimation>();
	/**
	 * While true, image-animation layers show only their first image; when false, the queue in
	 * List_PlayAnimation plays.
	 */
	public boolean play_imageanimation_falge = true;	
	/**
	 * When true, the next queued-animation repaint resets start_time_1 and
	 * list_playanimation_index before drawing.
	 */
	public boolean start_only_falge = true;
	public int list_playanimation_index;
	public long start_time_1 = 0;
	
	/**
	 * 
	 * @param wc GameWindowController
	 * @param composite Composite
	 */
	public PlayGameFrame(GameWindowController wc, Composite composite) {
		super(composite, SWT.BORDER);

		this.wc = wc;
		this.display = wc.getDisplay();
		this.base_composite = composite;
		// Made at once so the frame can be drawn on before any resize; the Resize listener
		// replaces it.
		this.canvasGC = new GC(this);
		// On GTK a control's GC is clipped to the size the control has when the GC is made, so it
		// is made again once the layout has given this frame its size.
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				canvasGC.dispose();
				canvasGC = new GC(PlayGameFrame.this);
			}
		});
		// The null checks cover a frame disposed before initOffScreen ever ran.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if(offScreenImageGC != null) offScreenImageGC.dispose();
				if(offScreenImage != null) offScreenImage.dispose();
				canvasGC.dispose();
			}
		});
		
		// The custom size settings must be integer strings; parseInt throws otherwise, and
		// construction fails.
		this.width = Integer.parseInt(wc.setting.getCustomWidth());
		this.height = Integer.parseInt(wc.setting.getCustomHeight());
				
		layers_tmp = this.wc.setting.getLayers();
		
		/** for changing play layers */
		if(PlayGameThread.getStart_style() == 0) {
			for(int i = 0; i < layers_tmp.size(); i++) {
				layers.add(layers_tmp.get(i));
			}
		} else {
			for(int i = layers_tmp.size() - 1; i >= 0; i--) {
				layers.add(layers_tmp.get(i));
			}
			
		}//end if
		
		// Every layer gets an entry up front, so each lookup during a repaint finds a value.
		for(int i = 0; i < layers.size(); i++) {
			Layer layer = layers.get(i);
			layers_obj.put("Layer_" + layer.getId(), "NULL");			
		}
				
		try {
			// Any parse failure, including a null setting, falls back to 14.
			font_size = Integer.parseInt(wc.setting.getFontSize());
		} catch (Exception e) {
			font_size = 14;
		}
		
	}
	
	
	/**
	 * Can be called again; the old GC and image are disposed before the new ones replace them.
	 */
	public void initOffScreen() {
		System.out.println("w:" + width + " h:" + height);
		if(this.offScreenImageGC != null) this.offScreenImageGC.dispose();
		if(this.offScreenImage != null) this.offScreenImage.dispose();
		this.offScreenImage = new Image(display, width, height);
		this.offScreenImageGC = new GC(offScreenImage);
		// Later fillRectangle calls use this GC background, so each clear paints the canvas
		// background colour.
		this.offScreenImageGC.setBackground(canvasGC.getBackground());
		this.offScreenImageGC.fillRectangle(0, 0, width, height);	
	}
	
	/**
	 * Redraw Message Box And Selection Text
	 * @param c PlayCommandMessage
	 * @param layer_id String
	 */
	public void draw_message(PlayCommandMessage c, String layer_id) {
		// A null command empties the layer, and a command not equal to the stored one replaces it.
		// The frame then repaints every layer and copies the result to the canvas. The other
		// draw_* methods follow the same steps.
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)){
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	
	/**
	 * Draw Url Message
	 * @param c PlayCommandURL
	 * @param layer_id String
	 */
	public void draw_url_message(PlayCommandURL c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	
	/**
	 * 
	 * @param c PlayCommandImage
	 * @param layer_id String
	 */
	public void draw_image(PlayCommandImage c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * 
	 * @param c PlayCommandAnime
	 * @param layer_id String
	 */
	public void draw_anime(PlayCommandAnime c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * For Wait Cursor Draw
	 * @param c PlayCommandWait
	 * @param layer_id String
	 * @param is_over boolean
	 */
	public void draw_wait(PlayCommandWait c, String layer_id, boolean is_over) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		// is_over empties the layer even though c was just stored, so the wait cursor is gone from
		// this repaint on.
		if(is_over) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * 
	 * @param c PlayCommandImageAnimation
	 * @param layer_id String
	 */
	public void draw_animation(PlayCommandImageAnimation c, String layer_id) {
		// Logs the command's index, or "null", before storing it.
		ErrorLog.write("PlayGameFrame..play_command_animation==" + (c == null ? "null" : String.valueOf(c.index)));
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}	
	/**
	 * 
	 * @param c PlayCommandImageButton
	 * @param layer_id String
	 */
	public void draw_image_button(PlayCommandImageButton c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)) {
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * 
	 * @param c PlayCommandSaveButton
	 * @param layer_id String
	 */
	public void draw_save_button(PlayCommandSaveButton c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)){
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * 
	 * @param c PlayCommandLoadButton
	 * @param layer_id String
	 */
	public void draw_load_button(PlayCommandLoadButton c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)){
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	/**
	 * Same store-then-repaint steps as draw_message, for a selection list.
	 */
	public void draw_select_move(PlayCommandSelectMove c, String layer_id) {
		Object obj_now =  this.layers_obj.get("Layer_" + layer_id);
		if(c == null) {
			this.layers_obj.put("Layer_" + layer_id, "NULL");
		}else if(!c.equals(obj_now)){
			this.layers_obj.put("Layer_" + layer_id, c);
		}
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}	
	
	/**
	 * Redraws every layer's current object into the off-screen image.
	 */
	private void drawOffScreenImage() {
		// Clears the whole buffer in the GC background colour, so layers with "NULL" leave no
		// trace.
		this.offScreenImageGC.fillRectangle(0, 0, width, height);
		
		// Any exception outside the per-type catches is logged and leaves the remaining layers
		// unpainted for this frame.
		try {
			// Walks from the last layer to the first; each later paint covers the earlier ones.
			for(int i = layers.size() - 1; i >= 0; i--) {
				Layer layer = layers.get(i);
				
				Object obj = this.layers_obj.get("Layer_" + layer.getId());
				
				if(obj != null && !obj.equals("NULL")) {
					if(obj != null && obj instanceof PlayCommandImage) {
						PlayCommandImage c = (PlayCommandImage)obj;
						if(c.image != null) {
							// A plain image is drawn at its position only when it is loaded.
							this.offScreenImageGC.drawImage(c.image, c.x, c.y);
						}	
					}else if(obj != null && obj instanceof PlayCommandAnime) {
						try {
							PlayCommandAnime c = (PlayCommandAnime)obj;
							
							// All PlayCommandAnime layers share this one timer and frame index, so
							// they advance together.
							if(this.start_image_only) {
								start_time = System.currentTimeMillis();
								select_image_index = 0;
								start_image_only = false;
							}//end if
							
							// play_type 1 plays once and then holds the last frame shown; any
							// other value loops back to frame 0.
							if(c.play_type == 1) {
								if(select_image_index < c.images.size()) {
									c.select_index = select_image_index;
									this.offScreenImageGC.drawImage(c.images.get(c.select_index), c.x, c.y);
									long end_time = System.currentTimeMillis();
									// Each image stays for the speed's master interval times frame
									// divided by the image count; with frame 8 and 4 images, each
									// image stays for two intervals. At most one frame advances
									// per repaint.
									if((end_time - start_time) >= (EditorSetting.MASTER_THREAD_INTERVAL[this.wc.setting.getSpeed()] * (c.frame / c.images.size()))){
										start_time = end_time;
										select_image_index++;
									}
								} else {
									// Past the end, select_index still holds the last frame set,
									// so that frame is drawn again.
									this.offScreenImageGC.drawImage(c.images.get(c.select_index), c.x, c.y);
								}
							}else {
								if(select_image_index < c.images.size()) {
									c.select_index = select_image_index;
									this.offScreenImageGC.drawImage(c.images.get(c.select_index), c.x, c.y);
									long end_time = System.currentTimeMillis();
									if((end_time - start_time) >= (EditorSetting.MASTER_THREAD_INTERVAL[this.wc.setting.getSpeed()] * (c.frame / c.images.size()))){
										start_time = end_time;
										select_image_index++;
									}									
								} else {
									// Wraps to frame 0 and draws it in this same repaint.
									select_image_index = 0;
									c.select_index = select_image_index;
									this.offScreenImageGC.drawImage(c.images.get(c.select_index), c.x, c.y);
								}
							}//end if							
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}//end try cache
					}else if(obj != null && obj instanceof PlayCommandWait) {
						PlayCommandWait c = (PlayCommandWait)obj;
						// The wait cursor is drawn only when both is_cursor and is_dislay are set.
						if(c.is_cursor && c.is_dislay) {
							if(c.image != null) {
								try {
									if(c.image != null) {
										this.offScreenImageGC.drawImage(c.image, c.x, c.y);
									}			
								} catch(Exception e) {
									System.out.println(e.getMessage());
								}//end try cache
							}							
						}						
					}else if(obj != null && obj instanceof PlayCommandMessage) {
						PlayCommandMessage c = (PlayCommandMessage)obj;
												
						// The message box is drawn first, so the wait marker at wx,wy lands on top
						// of it while is_line_stopping holds.
						c.message_box.draw(this.offScreenImageGC, c.x, c.y);
						
						if(c.is_line_stopping) {
							try {
								if(c.wait_image != null) {
									this.offScreenImageGC.drawImage(c.wait_image, c.wx, c.wy);
								}								
							} catch(Exception e) {
								System.out.println(e.getMessage());
							}//end try cache
						}//end if wait_line							
					}else if(obj != null && obj instanceof PlayCommandURL) {
						PlayCommandURL c = (PlayCommandURL)obj;
						try {
							// A URL command shows either its image, when is_show_image is 1, or
							// its message box text.
							if(c.is_show_image == 1) {
								if(c.wait_image != null) {
									this.offScreenImageGC.drawImage(c.wait_image, c.wx, c.wy);
								}								
							} else {
								c.message_box.draw(this.offScreenImageGC, c.x, c.y);
							}
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}//end try cache							
					}else if(obj != null && obj instanceof PlayCommandImageAnimation) {
						PlayCommandImageAnimation c = (PlayCommandImageAnimation)obj;
						try {
							if(play_imageanimation_falge) {
								this.offScreenImageGC.drawImage(c.images.get(0), c.x, c.y);
							}else {
								
								// Frame time starts at 500 ms, minus the listener's move_speed,
								// floored at 100. A move_speed of 150 gives 350, and 450 gives
								// 100.
								int tmp_sleep_time = 500;
								
								if(wc.game_thread.game_listener.move_speed > 0) {
									tmp_sleep_time = (int)(tmp_sleep_time - wc.game_thread.game_listener.move_speed);
									if(tmp_sleep_time < 100) tmp_sleep_time = 100;
								}								

								// In this branch the layer's own command c is not drawn. The
								// queued animation at list_playanimation_index is drawn at its own
								// position instead.
								if(List_PlayAnimation != null && List_PlayAnimation.size() > 0) {
									
									if(start_only_falge) {
										start_time_1 = System.currentTimeMillis();
										list_playanimation_index = 0;
										start_only_falge = false;
									}//end if
																											
									// The return leaves drawOffScreenImage, so any layers not yet
									// reached go unpainted in this repaint.
									if(list_playanimation_index >= List_PlayAnimation.size()) return;

									PlayCommandImageAnimation c1 = List_PlayAnimation.get(list_playanimation_index);
									
									// play_type 1 plays once. When it ends, the animation leaves
									// the queue and its first image is drawn. A PlayCommandImage
									// of that image then takes its layer's entry so later repaints
									// keep showing it, and the listener's image_animetion_playing
									// is set to false.
									if(c1.play_type == 1) {
									
										if(c1.index < c1.images.size()) {
											
											this.offScreenImageGC.drawImage(c1.images.get(c1.index), c1.x, c1.y);
											
											long end_time_1 = System.currentTimeMillis(); 
											
											// The frame index lives on the command itself, so it
											// survives between repaints; it advances at most once
											// per repaint, only after strictly more than
											// tmp_sleep_time has passed.
											if((end_time_1 - start_time_1) > tmp_sleep_time) {
												start_time_1 = end_time_1;
												c1.index++;
											}
											
										} else {
											List_PlayAnimation.remove(c1);
											this.offScreenImageGC.drawImage(c1.images.get(0), c1.x, c1.y);
											PlayCommandImage p = new PlayCommandImage(c1.images.get(0), c1.x, c1.y, c1.layer_id);
											layers_obj.put("Layer_" + c1.layer_id, p);
											this.wc.game_thread.game_listener.image_animetion_playing = false;	
										}
										
									} else if(c1.play_type == 2) {
										
										// play_type 2 loops back to frame 0. Any other play_type
										// draws nothing.
										if(c1.index < c1.images.size()) {
											
											this.offScreenImageGC.drawImage(c1.images.get(c1.index), c1.x, c1.y);
											
											long end_time_1 = System.currentTimeMillis(); 
											
											if((end_time_1 - start_time_1) > tmp_sleep_time) {
												start_time_1 = end_time_1;
												c1.index++;
											}											
										} else {											
											c1.index = 0;												
											this.offScreenImageGC.drawImage(c1.images.get(c1.index), c1.x, c1.y);
										}
									}
								}
							}							
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}
					}else if(obj != null && obj instanceof PlayCommandImageButton) {
						try {
							PlayCommandImageButton c = (PlayCommandImageButton)obj;
							// Image, save and load buttons draw select_image while is_selected,
							// otherwise image; a missing image draws nothing.
							if(c.is_selected) {
								if(c.select_image != null) this.offScreenImageGC.drawImage(c.select_image, c.x, c.y);
							}else {
								if(c.image != null) this.offScreenImageGC.drawImage(c.image, c.x, c.y);
							}
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}
					}else if(obj != null && obj instanceof PlayCommandSaveButton) {		
						try {
							PlayCommandSaveButton c = (PlayCommandSaveButton)obj;
							if(c.is_selected) {
								if(c.select_image != null) this.offScreenImageGC.drawImage(c.select_image, c.x, c.y);
							}else {
								if(c.image != null) this.offScreenImageGC.drawImage(c.image, c.x, c.y);
							}
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}
					}else if(obj != null && obj instanceof PlayCommandLoadButton) {
						try {
							PlayCommandLoadButton c = (PlayCommandLoadButton)obj;
							if(c.is_selected) {
								if(c.select_image != null) this.offScreenImageGC.drawImage(c.select_image, c.x, c.y);
							}else {
								if(c.image != null) this.offScreenImageGC.drawImage(c.image, c.x, c.y);
							}
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}
					}else if(obj != null && obj instanceof PlayCommandSelectMove) {
						try {
							PlayCommandSelectMove c = (PlayCommandSelectMove)obj;
							BoundedTextLayout selections = c.selections;
							// With a select_index of 0 or more, that line is highlighted in
							// selected_text_color, with a null background when is_back_transparent
							// is set. A negative index clears the highlight.
							selections.toEnd();
							if(c.select_index >= 0) {
								if(c.is_back_transparent) {
									selections.selectLine(c.select_index, c.selected_text_color, null);
								}else {
									selections.selectLine(c.select_index, c.selected_text_color, c.bg_color);
								}
							}else {
								selections.selectNone();
							}
							selections.draw(this.offScreenImageGC, c.x, c.y);
						} catch(Exception e) {
							System.out.println(e.getMessage());
						}	
					}					
				}//end if
			}//end for
		}catch(Exception e) {
			// Logs exceptions that no per-type catch handles.
			ErrorLog.write("PlayGameFrame..drawOffScreenImage==" + e);
		}		
	}
	
	/**
	 * Repaints from the stored state without changing it; timed animations still advance, since a
	 * repaint is what moves them.
	 */
	public void drawOld() {	
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	
	/**
	 * Removes from the game thread's save, button and animation lists each command tied to this
	 * layer, then empties the layer and repaints. The i-- after each removal revisits the slot the
	 * next item shifted into. If entries 2 and 3 both match, removing 2 brings i back to 1, and
	 * the loop's i++ then checks the former entry 3.
	 */
	public void clearLayer(String layer_id) {
		if(wc.game_thread.image_save_commands.size() > 0) {
			for(int i = 0; i < wc.game_thread.image_save_commands.size(); i++) {
				PlayCommandSaveButton c = this.wc.game_thread.image_save_commands.get(i);
				if(c.layer_id.equals(layer_id)) {
					wc.game_thread.image_save_commands.remove(c);
					i--;
				}
			}
		}//end if	
		if(wc.game_thread.image_button_commands.size() > 0) {
			for(int i = 0; i < wc.game_thread.image_button_commands.size(); i++) {
				PlayCommandImageButton c =  this.wc.game_thread.image_button_commands.get(i);
				if(c.layer_id.equals(layer_id)) {
					this.wc.game_thread.image_button_commands.remove(c);
					i--;
				}
			}
		}//end if	
		if(wc.game_thread.image_animation_commands.size() > 0) {
			for(int i = 0; i < wc.game_thread.image_animation_commands.size(); i++) {
				PlayCommandImageAnimation c = this.wc.game_thread.image_animation_commands.get(i);
				if(c.layer_id.equals(layer_id)) {
					this.wc.game_thread.image_animation_commands.remove(c);
					i--;
				}
			}
		}//end if				
		this.layers_obj.put("Layer_" + layer_id, "NULL");
		drawOffScreenImage();
		canvasGC.drawImage(offScreenImage, 0, 0);
	}
	
	/**
	 * Empties only layers whose command is a PlayCommandImageButton. Nothing is repainted, so the
	 * canvas changes at the next draw call.
	 */
	public void clearImageButton() {
		for(int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);						
			Object obj = this.layers_obj.get("Layer_" + layer.getId());
			if(obj != null && !obj.equals("NULL")) {
				if(obj != null && obj instanceof PlayCommandImageButton) {
					this.layers_obj.put("Layer_" + layer.getId(), "NULL");
				}
			}			
		}
	}	
	
	/**
	 * clear all
	 */
	public void clearAll() {
		// Empties the animation queue, the game thread's command lists and flags, the listener's
		// URL selection rects and every layer. The buffer is cleared but not copied, so the canvas
		// keeps its old picture until the next copy.
		this.List_PlayAnimation.clear();
		this.wc.game_thread.image_save_commands.clear();
		this.wc.game_thread.image_load_commands.clear();
		this.wc.game_thread.image_animation_commands.clear();
		this.wc.game_thread.touch_audio_commands.clear();
		this.wc.game_thread.have_image_button = false;
		this.wc.game_thread.hava_url_selecting = false;
		this.wc.game_thread.image_button_commands.clear();
		this.wc.game_thread.game_listener.url_select_recs.clear();		
		for(int i = 0; i < layers.size(); i++) {
			Layer layer = layers.get(i);
			this.layers_obj.put("Layer_" + layer.getId(), "NULL");			
		}				
		this.offScreenImageGC.fillRectangle(0, 0, width, height);
	}		
	
	/**
	 * Skips the layers entirely: the buffer shows only the loading image or text, or stays blank
	 * when c is null or is_clear is set. Layer entries are untouched, so the next draw_* call
	 * brings the scene back.
	 */
	public void draw_loading(PlayCommandLoading c, Font font, boolean is_clear) { 
		this.offScreenImageGC.fillRectangle(0, 0, width, height); 
		this.offScreenImageGC.setFont(font);
		if(c != null && !is_clear) {
			if(c.image != null) {
				this.offScreenImageGC.drawImage(c.image, c.x, c.y);
			} else {
				this.offScreenImageGC.setForeground(Util.getColorFromRgbStr(display, null));
				// With the transparent flag set, text is drawn without filling its background.
				this.offScreenImageGC.drawText(c.string, c.x, c.y, true);
			}				
		}
		this.canvasGC.drawImage(offScreenImage, 0, 0);		
	}
	
	
	/**
	 * Ignores the layout's hints and always asks for the game's width by height, plus the border.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize(width, height, changed);
	}

	/**
	 * Returns the back-buffer GC; anything drawn through it is wiped by the next repaint's clear.
	 */
	public GC getOffScreenImageGC() {
		return offScreenImageGC;
	}	
	
	
}
