package demon;

import java.text.DecimalFormat;
import java.util.Vector;

import qgd.util.Figure;

/**
 * A simple xy-plot
 */
public class PPlot extends Figure
{

   /**
    * Storage for line segments from .. to.
    */
   Vector<double[]> lis;


   /**
    * Format for the segment coordinates written to the text
    */
   DecimalFormat fmtx;


   /**
    * Instantiate a plot
    */
   public PPlot(int w,int h)
   {
      super(w,h);

      reset();
   }


   /**
    * Reset the plot
    */
   public void reset()
   {
      super.reset();
      rmar = 30;
      lmar = 30; 

      lis = new Vector<double[]>();

      // plot recomputes only the maxima, so these minima stay at zero.
      ymin = 0;
      xmin = 0;
   }

   
   /**
    * Declare the number of decimals for the segment coordinates
    *
    * @param decim decimals
    */
   void setDecim(int decim)
   {
      fmtx = new DecimalFormat();
      fmtx.setMinimumFractionDigits(decim);
      fmtx.setMaximumFractionDigits(decim);
   }


   /**
    * Add a line segment
    *
    * @param x0 from x
    * @param y0 from y
    * @param x1 to x
    * @param y1 to y
    */
   void lineseg(double x0,double y0,double x1,double y1)
   {
      double li[] = new double[4];
      
      li[0] = x0; li[1] = y0; 
      li[2] = x1; li[3] = y1;

      lis.add(li);

      // fmtx is created only by setDecim, so setDecim must run before the first segment. With
      // decim 2, segment 1,2 to 3,4.5 appends "1.00 2.00  3.00 4.50", with two spaces between the
      // points.
      text.append(fmtx.format(x0)+" ");
      text.append(fmtx.format(y0)+"  ");

      text.append(fmtx.format(x1)+" ");
      text.append(fmtx.format(y1) +"\n");
   }


   /**
    * Do the plot
    */
   void plot()
   {
      // determine the maximum

      ymax = 0.0;
      // The maxima start at zero, so negative coordinates never change them and the axes always
      // include the origin.
      xmax = 0.0;

      for (int i = 0;i < lis.size();i++) {
         double li[] = lis.get(i);

         if (xmax < li[0]) xmax = li[0];
         if (xmax < li[2]) xmax = li[2];

         if (ymax < li[1]) ymax = li[1];
         if (ymax < li[3]) ymax = li[3];
      }

      // avoid a zero maximum
      if (xmax == 0) xmax = 1;
      // If every coordinate is at or below zero, the range would be zero, so one is used instead.
      if (ymax == 0) ymax = 1;

// x axis

      int mode[] = new int[2]; mode[0] = 1; mode[1] = 1;
  
      xaxis(mode,tick(xmax));

// y axis

      mode[0] = 2; mode[1] = 1;
      yaxis(mode,tick(ymax));

// line segments

      for (int i = 0;i < lis.size();i++) {
         double li[] = lis.get(i);
         drawLine(li[0],li[1],li[2],li[3]);
      }
   }
}
