/*
 * Polygon held as parallel coordinate arrays with at least three vertices. degreeSum reads the
 * arrays directly and treats x as longitude and y as latitude. path, rectangle and contains work
 * in the plane through a GeneralPath that is built on first use and then cached. The arrays are
 * stored as passed, so later writes to them reach degreeSum but not a path that was already built.
 */
package shz;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import shz.msg.ServerFailureMsg;

public class Polygon {
  private final double[] xs, ys;
  private final int n;
  public Polygon(double[] xs, double[] ys) {
    this.n=xs.length;
    ServerFailureMsg.requireNon(n!=ys.length, "多边形点位数不等x:%d,y:%d", xs.length, ys.length);
    ServerFailureMsg.requireNon(n<3, "多边形点位数小于3");
    this.xs=xs;
    this.ys=ys;
  }

  // Sum of the interior angles of the polygon on a unit sphere; x and y are in degrees
  public final double degreeSum() {
    double degreeSum1=0, degreeSum2=0;
    int count1=0, count2=0;
    int i1=0, i2=n-1, i3=1;
    //球面三角形
    double x1=xs[i2]*(PI/180), y1=ys[i2]*(PI/180);
    double x2=xs[i1]*(PI/180), y2=ys[i1]*(PI/180);
    double x3=xs[i3]*(PI/180), y3=ys[i3]*(PI/180);

    double a1=cos(y1)*cos(x1), b1=cos(y1)*sin(x1), c1=sin(y1);
    double a2=cos(y2)*cos(x2), b2=cos(y2)*sin(x2), c2=sin(y2);
    double a3=cos(y3)*cos(x3), b3=cos(y3)*sin(x3), c3=sin(y3);

    // P2·(coe*P1) equals v12, so coe*P1-P2 is orthogonal to P2, and the same holds for P3. The two
    // results are tangent directions toward the neighbors, and acos of their normalized dot
    // product is the angle at P2. Their cross product is parallel to P2, and its sign against a
    // nonzero component of P2 sorts the angle by turn direction.
    double v12=a2*a2+b2*b2+c2*c2;
    double coe1 = v12/(a2*a1+b2*b1+c2*c1); 
    double at1 = coe1*a1 - a2, bt1 = coe1*b1 - b2, ct1 = coe1*c1 - c2;

    double coe3 = v12/(a2*a3+b2*b3+c2*c3);
    double at3 = coe3*a3 - a2, bt3 = coe3*b3 - b2, ct3 = coe3*c3 - c2;
    double anl = bt3*ct1-ct3*bt1, bnl = ct3*at1-at3*ct1, cnl = at3*bt1-bt3*at1;
    double agc = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)
        /(sqrt(at3 * at3 + bt3*bt3 + ct3*ct3)
            *sqrt(at1 * at1 + bt1*bt1 + ct1*ct1)));
    if((a2!=0?anl/a2:b2!=0?bnl/b2:cnl/c2)>0) {
      degreeSum1+=agc;
      ++count1;
    } else {
      degreeSum2+=agc;
      ++count2;
    }
    // The block above covers vertex 0 with neighbors n-1 and 1, this loop covers vertices 1 to
    // n-2, and the block below covers vertex n-1 with neighbors n-2 and 0.
    while(++i1<i2) {
      x1=xs[i1-1]*(PI/180); y1=ys[i1-1]*(PI/180);
      x2=xs[i1]*(PI/180); y2=ys[i1]*(PI/180);
      x3=xs[i1+1]*(PI/180); y3=ys[i1+1]*(PI/180);

      a1=cos(y1)*cos(x1); b1=cos(y1)*sin(x1); c1=sin(y1);
      a2=cos(y2)*cos(x2); b2=cos(y2)*sin(x2); c2=sin(y2);
      a3=cos(y3)*cos(x3); b3=cos(y3)*sin(x3); c3=sin(y3);

      v12=a2*a2+b2*b2+c2*c2;
      coe1 = v12/(a2*a1+b2*b1+c2*c1); 
      at1 = coe1*a1 - a2; bt1 = coe1*b1 - b2; ct1 = coe1*c1 - c2;

      coe3 = v12/(a2*a3+b2*b3+c2*c3);
      at3 = coe3*a3 - a2; bt3 = coe3*b3 - b2; ct3 = coe3*c3 - c2;
      anl = bt3*ct1-ct3*bt1; bnl = ct3*at1-at3*ct1; cnl = at3*bt1-bt3*at1;
      agc = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)/(sqrt(at3 * at3 + bt3*bt3 + ct3*ct3)*sqrt(at1 * at1 + bt1*bt1 + ct1*ct1)));
      if((a2!=0?anl/a2:b2!=0?bnl/b2:cnl/c2)>0) {
        degreeSum1+=agc;
        ++count1;
      } else {
        degreeSum2+=agc;
        ++count2;
      }
    }
    x1=xs[i2-1]*(PI/180); y1=ys[i2-1]*(PI/180);
    x2=xs[i2]*(PI/180); y2=ys[i2]*(PI/180);
    x3=xs[0]*(PI/180); y3=ys[0]*(PI/180);

    a1=cos(y1)*cos(x1); b1=cos(y1)*sin(x1); c1=sin(y1);
    a2=cos(y2)*cos(x2); b2=cos(y2)*sin(x2); c2=sin(y2);
    a3=cos(y3)*cos(x3); b3=cos(y3)*sin(x3); c3=sin(y3);

    v12=a2*a2+b2*b2+c2*c2;
    coe1 = v12/(a2*a1+b2*b1+c2*c1); 
    at1 = coe1*a1 - a2; bt1 = coe1*b1 - b2; ct1 = coe1*c1 - c2;

    coe3 = v12/(a2*a3+b2*b3+c2*c3);
    at3 = coe3*a3 - a2; bt3 = coe3*b3 - b2; ct3 = coe3*c3 - c2;
    anl = bt3*ct1-ct3*bt1; bnl = ct3*at1-at3*ct1; cnl = at3*bt1-bt3*at1;
    agc = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)/(sqrt(at3 * at3 + bt3*bt3 + ct3*ct3)*sqrt(at1 * at1 + bt1*bt1 + ct1*ct1)));
    if((a2!=0?anl/a2:b2!=0?bnl/b2:cnl/c2)>0) {
      degreeSum1+=agc;
      ++count1;
    } else {
      degreeSum2+=agc;
      ++count2;
    }

    // Each candidate takes one group's angles as interior and the other group's as 2π minus the
    // angle. The candidate below (n-2)π+1 is returned, in radians, with the larger-sum group tried
    // first. Example: a small square has four angles near π/2, giving tempSum1 near 2π and
    // tempSum2 near 6π, so about 2π is returned.
    double tempSum1 = degreeSum1+(PI*2*count2-degreeSum2);
    double tempSum2 = PI*2*count1-degreeSum1+degreeSum2;
    if(degreeSum1>degreeSum2) {
      return tempSum1<(xs.length-2)*PI+1 ? tempSum1 : tempSum2;
    } else {
      return tempSum2<(xs.length-2)*PI+1 ? tempSum2 : tempSum1;
    }
  }

  private GeneralPath path;
  /**
   * WIND_NON_ZERO decides what contains reports for self-intersecting outlines.
   */
  public final GeneralPath path() {
    if(path!=null) return path;
    path=new GeneralPath(Path2D.WIND_NON_ZERO, n);
    path.moveTo(xs[0], ys[0]);
    for(int index=1; index<n; index++)
      path.lineTo(xs[index], ys[index]);
    path.lineTo(xs[0], ys[0]);
    path.closePath();
    return path;
  }
  public final Rectangle2D rectangle() { return path().getBounds2D(); }
  public final boolean contains(double x, double y) { return path().contains(x, y); }
}
