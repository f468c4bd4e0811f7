/*
 * Shows live heap figures on a rich-text screen. A timer task reads Runtime once a second, formats
 * the numbers, rebuilds the text and asks the application to repaint. The popup menu can record a
 * benchmark, which is a time stamp and the used bytes held in static fields under benchmarkLock.
 * Once a benchmark exists, each tick also shows the growth since then and that growth scaled to
 * bytes per minute. The menu can also request garbage collection. The timer starts in the
 * constructor and back() cancels it.
 */
package com.welvavex.mobile.debug;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryUsageForm
    extends RichTextWidget
    implements PopupMenu{
    
    //variables for benchmark.
    private static long benchmarkTimeStamp = -1L;
    /**
     * Static, so a benchmark outlives the form and is seen again when the screen is reopened; a
     * time stamp of -1 means no benchmark is set.
     */
    private static long benchmarkMemoryUsed = -1L;
    /**
     * Guards the time stamp and memory pair so the timer thread never reads one value without its
     * matching partner.
     */
    private static Object benchmarkLock = new Object();
    
    /**
     * Formatted strings written by the timer thread and read by updateRichText.
     */
    private String usedMemory;
    private String totalMemory;
    private String freeMemory;
    
    private String bmByteDelta;
    private String bmDeltaPerMin;
    
    /**
     * Besides being shown, these labels are the menu identifiers that menuItemSelected matches by
     * reference.
     */
    private String benchmarkLabel = "Set Benchmark";
    private String gcLabel = "Garbage Collect";
    
    private Timer timer = new Timer();
    
    public MemoryUsageForm(PrimaryWidget prev){
        super("Memory Usage", prev, "");
        
        // Delay 0 fills the screen at once, then the task repeats every 1000 ms.
        timer.schedule(new UpdaterTask(), 0, 1000);
    }
    
    public void back() {
        // Cancelled before leaving so no further updates or repaints run for a screen that is
        // gone.
        timer.cancel();
        super.back();
    }
    
    /**
     * Each line uses the "style:...;|text" markup, a bold heading followed by its plain value.
     */
    private void updateRichText(){
        StringBuffer text = new StringBuffer();
        text.append("style:bold;|Used Memory:\n");
        text.append("style:plain;|").append(usedMemory).append("\n");
        text.append("style:bold;|Free Memory:\n");
        text.append("style:plain;|").append(freeMemory).append("\n");
        text.append("style:bold;|Total Memory:\n");
        text.append("style:plain;|").append(totalMemory).append("\n");
        
        text.append("style:bold;|since benchmark (total):\n");        
        text.append("style:plain;|").append(bmByteDelta).append("\n");
        
        text.append("style:bold;|since benchmark (byte/min):\n");
        text.append("style:plain;|").append(bmDeltaPerMin).append("\n");
        
        setRichText(text.toString());
    }    
    
    class UpdaterTask  extends TimerTask {
        private final MemoryUsageForm form;
        
        public UpdaterTask(){
            this.form = MemoryUsageForm.this;
        }
        public void run(){
            Runtime runtime = Runtime.getRuntime();
            // Used is total minus free; for example, total 4,000,000 and free 1,500,000 give
            // 2,500,000.
            form.usedMemory = TextUtil.formatNumber(runtime.totalMemory() - runtime.freeMemory());
            form.totalMemory = TextUtil.formatNumber(runtime.totalMemory());
            form.freeMemory = TextUtil.formatNumber(runtime.freeMemory());
            
            
            synchronized(benchmarkLock){
                // No benchmark yet, so both benchmark rows show "???".
                if(benchmarkTimeStamp==-1){
                    form.bmByteDelta = "???";
                    form.bmDeltaPerMin = "???";
                }else{
                    // Growth can be negative if memory was released since the benchmark.
                    long deltaBytes = runtime.totalMemory() - runtime.freeMemory() - benchmarkMemoryUsed;
                    long timeDiff = System.currentTimeMillis()-benchmarkTimeStamp;
                
                    form.bmByteDelta = TextUtil.formatNumber(deltaBytes);
                    // For example, a growth of 120,000 bytes over 30,000 ms gives
                    // 120000*1000*60/30000 = 240,000 bytes per minute; at 0 ms elapsed the
                    // previous per-minute text is kept.
                    if(timeDiff>0){
                        form.bmDeltaPerMin = 
                            TextUtil.formatNumber((deltaBytes * 1000 * 60) / timeDiff);
                    }
                }
            }
            // Runs on the timer thread, not the UI thread.
            updateRichText();
            Application.repaint();
        }
    }

    public void addMenuItems(ListWidget menuContainer) {
        menuContainer.append(new Object[]{benchmarkLabel}, benchmarkLabel);
        menuContainer.append(new Object[]{gcLabel}, gcLabel);
    }

    public PopupMenu getMenu() {
        return this;
    }

    public String getMenuLabel() {
        return MenuListener.DEFAULT_MENU_LABEL;
    }

    public int menuItemSelected(int index, Object identifier) {
        boolean consume = false;
        
        // Reference comparison against the label objects passed as identifiers in addMenuItems.
        if(identifier==benchmarkLabel){
            consume = true;
            // Time and used memory are recorded together under the lock so the timer task sees a
            // consistent pair.
            synchronized(benchmarkLock){
                benchmarkTimeStamp = System.currentTimeMillis();
                Runtime memoryRuntime = Runtime.getRuntime();
                benchmarkMemoryUsed = memoryRuntime.totalMemory() - memoryRuntime.freeMemory();
            }
        }else if(identifier==gcLabel){
            consume = true;
            // Any Throwable from the request is ignored, and the item still counts as handled.
            try{
                System.gc();
            }catch(Throwable t){
                
            }
        }
            
        
        // 1 tells the caller the selection was consumed, 0 that it was not.
        return consume?1:0;
    }
}
