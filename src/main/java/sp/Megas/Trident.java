/*
 * Robocode robot that locks its radar on one enemy, dodges enemy bullets by surfing waves built
 * from enemy energy drops, and aims from a log of past enemy displacements. Each scan runs in a
 * fixed order: the radar lock, then checkIfBulletFired turns an energy drop of 0.1 to 3 into a
 * Wave, then manageWaves advances the waves and steers away from the one that has travelled
 * farthest, then doGun aims and fires. The static arcArray splits every wave into 50 angular
 * slices whose status acts as a danger weight. When the robot is hit, every slice drops by 0.1 and
 * the slice under the blamed wave's middle rises by 1. The bullet-hit and hit-by-bullet handlers
 * correct the stored enemy energy so that damage and energy bonuses are not read as shots.
 */
package sp.Megas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Instance fields belong to one Trident object; firePower, enemyMoveArray, arcArray, hasReversed,
 * statusCounter and hasMadeArcArray are static, so their values carry over to any later Trident
 * object in the same class loader.
 */
public class Trident extends AdvancedRobot{

	//Initial Trident Fields
	double scanFactor=2;
	double lastTime=0;
	/**
	 * Holds only the sign of the enemy's last non-zero speed, +1 or -1, and stands in for a zero
	 * velocity in EnemyMove.matches.
	 */
	double oldEnemyVelocity=1;
	/**
	 * Degrees; two logged moves match only when their sign-adjusted headings differ by less than
	 * this.
	 */
	double headingToleranceDegree=90;
	/**
	 * Pixels; matching moves must have enemy distances less than 100 apart.
	 */
	double distanceTolerance=100;
	/**
	 * Moved by every hit (+0.4 while below 2.6) or miss (-0.1 while above 0.2) and forced to 3 at
	 * close range.
	 */
	static double firePower=2.5;
	ScannedRobotEvent lastScannedRobotEvent;
	double previousTime=0;
	/**
	 * Every shot appends one record, and only displacements over 400 are dropped, so the log grows
	 * through the battle.
	 */
	static ArrayList<EnemyMove> enemyMoveArray=new ArrayList<EnemyMove>();
	/**
	 * The hit handlers adjust this value so that only firing shows up as an energy drop.
	 */
	double enemyLastEnergy=100;
	
	//Movement Fields
	int moveDirection=1;
	double waveSpread = 1.5;
	double waveArcNum=50;
	/**
	 * 1.5 rad shared by 50 arcs gives 0.03 rad per arc, so the arcs cover offsets from -0.75 to
	 * 0.75 rad around a wave's firing direction.
	 */
	double arcSpread = waveSpread/waveArcNum;
	int stuckCounter=0;
	
	//Wave Surfing Fields
	double arcRemovalRate=.1;
	/**
	 * Threshold checked against a passing wave's predicted arc; here it only decides whether a log
	 * line is printed.
	 */
	double predictiveAvoidanceAmount=2;
	static boolean hasReversed=false;

	//Crap Fields...
	static int statusCounter=0;
	/**
	 * Last wave chosen by isUpcoming; onHitByBullet blames this wave's middle for a hit.
	 */
	Wave upcomingWave;
	
	/**
	 * Keeps run from appending a second set of arcs to the static arcArray when a new Trident
	 * object starts.
	 */
	static boolean hasMadeArcArray=false;
	ArrayList<Wave> waveArray = new ArrayList<Wave>();
	static ArrayList<Arc> arcArray = new ArrayList<Arc>();

	public void run(){
		setColors(new Color(255,215,0),new Color(70,130,180),new Color(255,215,0));
		setScanColor(new Color(255,215,0));
		setBulletColor(new Color(255,215,0));
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);
		if(!hasMadeArcArray){
			generateWaveArcs();
			hasMadeArcArray=true;
		}
		turnGunLeft(90);
		// Blocking full sweeps keep the radar moving; onScannedRobot queues its own lock turn on
		// each scan.
		while(true){
			//Radar Control Scheme
			turnRadarRight(360);
		}
	}
	public void onScannedRobot(ScannedRobotEvent e){
		// Inside 100 px the power jumps to 3; the hit and miss handlers move it again from there.
		if(e.getDistance()<100){
			firePower=Rules.MAX_BULLET_POWER;
		}
		lastScannedRobotEvent=e;
		// Doubling the offset makes the radar overshoot the enemy, so the next sweep crosses it
		// again; an enemy 10° right of the radar turns it 20° right.
		double radarTurnRadians = scanFactor * Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getRadarHeadingRadians());
		setTurnRadarRightRadians(radarTurnRadians);
		
		//Wave Control Scheme
		checkIfBulletFired(e);
		manageWaves(e);
		
		doGun(e);
		// Only the direction (±1) is kept. A stopped enemy keeps the last one, as 0/0 would be NaN.
		if(e.getVelocity()!=0){
			oldEnemyVelocity=e.getVelocity()/Math.abs(e.getVelocity());
		}
	}
	public void checkIfBulletFired(ScannedRobotEvent e){
		//first check for energy drop
		double changeInEnergy=enemyLastEnergy-e.getEnergy();
		// A drop of 0.1 to 3 matches a legal bullet power; drops outside that range and any gains
		// are not treated as shots.
		if(changeInEnergy>=Rules.MIN_BULLET_POWER && changeInEnergy<=Rules.MAX_BULLET_POWER){
			// If a bullet gets fired then we need to track the direction
			out.println("enemy fired");
			// Absolute bearing to the enemy, folded down only when above 2π; adding π reverses it
			// to the enemy's direction toward this robot, so an enemy due east (π/2) gives 3π/2,
			// due west.
			double edir=getHeadingRadians()+e.getBearingRadians();
			while(edir>2*Math.PI){
				edir=edir-(2*Math.PI);
			}
			double enemyGunDirection=edir+Math.PI;
			if(enemyGunDirection>2*Math.PI){
				enemyGunDirection=enemyGunDirection-(2*Math.PI);
			}
			// The energy drop is the bullet power, so the wave's speed is 20-3·power, e.g. 14
			// px/tick for power 2.
			waveArray.add(new Wave(enemyGunDirection,changeInEnergy,retrieveX(e),retrieveY(e)));
		}
		enemyLastEnergy=e.getEnergy();
	}
	public void generateWaveArcs(){
		for(int i=0;i<waveArcNum;i++){
			// Indexes 0..49 become progression numbers -25..24; the cast comes after the
			// subtraction, so nothing is rounded.
			int absoluteArc = (int)(i-(waveArcNum/2));
		  int status=0;
		  // Only progression number 1 passes this test.
		  if(absoluteArc>0 && absoluteArc<=1){
		  	status=2;
		  }
		  {
		  	// the outermost arcs start out blocked
		  	double endNum=waveArcNum/2;
		  	// With endNum 25 this marks 24, -24 and -25, so four arcs start at status 2 in all:
		  	// -25, -24, 1 and 24.
		  	if(absoluteArc>endNum-2||absoluteArc<-endNum+2){
		  		status=2;
		  	}
		  }
		  arcArray.add(new Arc(arcSpread,status,absoluteArc));
		  
		}
	}
	public void manageWaves(ScannedRobotEvent e){
		for(int i=0;i<waveArray.size();i++){
			Wave w =waveArray.get(i);
			w.move();
			// Every wave advances, but only the one with the largest radius steers; with equal
			// radii several waves steer in turn and the last one's setAhead wins.
			if(w.isUpcoming()){
				w.paint(Color.red);
				upcomingWave=w;
				Vector v = w.getEscapeVector();
				double desiredTurn = v.getBearingRadians();
				double finalTurn=getWallSmoothedTurn(desiredTurn);
				// Escape vectors of 7 px or less change only the distance, not the heading.
				if(v.getLength()>7){
					setTurnRightRadians(finalTurn);
				}
				// getBearingRadians has just set moveDirection; -1 drives backward, matching the
				// turn computed for the reversed heading.
				setAhead(v.getLength()*moveDirection);
				// Counts ticks under 0.5 px/tick, which includes any backward speed; any faster
				// tick resets it.
				if(getVelocity()<.5){
					stuckCounter++;
				}
				else{
					stuckCounter=0;
				}
			}
			else{
				w.paint(Color.blue);
			}
		}
		removeOldWaves(e);
	}
	public double getTotalTurn(double t){
		// Converts a relative turn into the absolute direction of travel; when going backward the
		// robot moves along heading+π, so π is added. Only values above 2π are wrapped, which is
		// enough for the sin and cos that follow.
		double totalTurn=t+getHeadingRadians();
		if(moveDirection==-1){
			totalTurn+=Math.PI;
		}
		if(totalTurn>2*Math.PI){
			totalTurn-=2*Math.PI;
		}
		return totalTurn;
	}
	
	public double getWallSmoothedTurn(double t){
		double wSD=25;
		double turn = t;
		double totalTurn=getTotalTurn(turn);
		double predictiveDistance=160;
		// Field shrunk by 25 px on each side; a 160 px probe along the travel direction must land
		// inside it.
		Rectangle2D.Double bounds = new Rectangle2D.Double(wSD,wSD,getBattleFieldWidth()-(2*wSD),getBattleFieldHeight()-(2*wSD));
		double eX=retrieveX(lastScannedRobotEvent);
		double eY=retrieveY(lastScannedRobotEvent);
		double counter=0;
		// Each pass turns the probe 0.1 rad further, with the side picked by the sign of the
		// angle, seen from the enemy, between the probe point and this robot. After 501 passes,
		// about 50 rad of adjustment, the last turn is returned even if the probe is still
		// outside.
		while(true){
			counter++;
			totalTurn=getTotalTurn(turn);
			double dXTravel = Math.sin(totalTurn)*predictiveDistance;
			double dYTravel = Math.cos(totalTurn)*predictiveDistance;
			double tX=dXTravel+getX();
			double tY=dYTravel+getY();
			Vector rVector = new Vector(eX,eY,getX(),getY());
			Vector futureVector = new Vector(eX,eY,tX,tY);
			
			if(bounds.contains(tX,tY)){
				return turn;
			}
			//move in direction we are currently turning
			if(futureVector.angleTo(rVector)>=0){
				turn+=.1;
			}
			else{
				turn-=.1;
			}
			if(counter>500){
				return turn;
			}
		}
	
	}
	public void removeOldWaves(ScannedRobotEvent e){
		for(int i=0;i<waveArray.size();i++){
			Wave w =waveArray.get(i);
			// A wave is retired once its radius exceeds this robot's distance from its origin,
			// meaning it has passed; i-- keeps the next wave from being skipped after a removal.
			if(w.getDistanceFromOrigin()>w.getRobotDistanceFromOrigin()){
				Arc a=w.getPredictiveArc();
				out.println("a.getStatus = "+a.getStatus());
				// Comparing the predicted arc's status with 2 only prints a message; no status
				// changes here.
				if(a.getStatus()>=predictiveAvoidanceAmount){
					out.println("lowering arc");
				}
				waveArray.remove(i);
				i--;
			}
		}
	}
	
	public void doGun(ScannedRobotEvent e){
		double eX=retrieveX(e);
		double eY=retrieveY(e);
		int enemySector=determineSector(eX,eY);
		double aBearing=getHeadingRadians()+e.getBearingRadians();
		// gt points the gun straight at the enemy; any predicted lead is added to it.
		double gt=Utils.normalRelativeAngle(aBearing-getGunHeadingRadians());
		double angle=0;
		double numberOfMatchingMoves=0;
		Vector dVector=new Vector(getX(),getY(),eX,eY);
		EnemyMove currentMove = new EnemyMove(e.getHeading(),e.getVelocity(),enemySector,e);
		for(int i=0;i<enemyMoveArray.size();i++){
			EnemyMove eMove = enemyMoveArray.get(i);
			// Each record stores the enemy's displacement once, after its shot's flight time;
			// until then its change is zero and it predicts the current position.
			eMove.update(e);
			if(eMove.matches(currentMove)){
				numberOfMatchingMoves++;
				// Only positive displacements over 400 px count as corrupt; such a record is
				// removed but still used in this tick's average.
				if(eMove.getXChange()>400 || eMove.getYChange()>400){
					for(int phi=0;phi<50;phi++){
						out.println("ERROR in movement log");
					}
					enemyMoveArray.remove(i);
					i--;
				}
				// Predicted enemy position: the current position plus the displacement seen after
				// a similar earlier shot.
				Vector pVector = new Vector(getX(),getY(),eX+eMove.getXChange(),eY+eMove.getYChange());
				// Math angles run counter-clockwise and Robocode angles clockwise, so
				// math(d)−math(p) is the clockwise turn from the enemy to the predicted point;
				// with the enemy due north and the prediction north-east this gives +π/4.
				angle+=pVector.angleTo(dVector);
				Graphics g = getGraphics();
				g.fillOval((int)(eX+eMove.getXChange()), (int)(eY+eMove.getYChange()), 20,20);
			}
		}
		if(numberOfMatchingMoves!=0){
			// Average lead over all matching records; with none, linear targeting supplies the
			// lead instead.
			angle=angle/numberOfMatchingMoves;
		}
		else{
			angle=getPredictiveShotAngleShooting(e);
		}
		// Leads of π/3 or more are discarded, and the gun points straight at the enemy.
		if(Math.abs(angle)<Math.PI/3){
			setTurnGunRightRadians(angle+gt);
		}
		else{
			setTurnGunRightRadians(gt);
		}
		// A record is logged only when a shot is fired, so each record pairs with one bullet's
		// flight time.
		if(getGunHeat()==0){
			setFire(firePower);
			enemyMoveArray.add(new EnemyMove(e.getHeading(),e.getVelocity(),enemySector,e));
		}
	}
	//sectors: 1 = above right, 2 = below right, 3 = below left, 4 = above left, 0 = on an axis
	public int determineSector(double eX,double eY){
		// Points exactly level with or in line with this robot stay at 0, so they match only each
		// other.
		int eSector=0;
		if(eX> getX() && eY> getY()){
			eSector=1;
		}
		if(eX> getX() && eY< getY()){
			eSector=2;
		}
		if(eX< getX() && eY< getY()){
			eSector=3;
		}
		if(eX< getX() && eY> getY()){
			eSector=4;
		}
		return eSector;
	}
	/**
	 * Lead the enemy would need to hit this robot with a bullet of the observed power: this
	 * robot's speed times the sine of its heading minus aBearing, over the bullet speed. aBearing
	 * is the angle from the north-pointing nVector at the enemy to the line toward this robot,
	 * replaced by 2π minus itself when the enemy is east of this robot.
	 */
	public double getPredictiveShotAngle(ScannedRobotEvent e,double changeInEnergy){
		double bVel=20.0-(3.0*changeInEnergy);
		double ex=retrieveX(e);
		double ey=retrieveY(e);
		Vector nVector = new Vector(ex,ey,ex,ey+10);
		Vector eVector = new Vector(ex,ey,getX(),getY());
		double aBearing=nVector.angleTo(eVector);
		
		if(ex>getX()){
			aBearing=2*Math.PI-aBearing;
		}
		double gunTurn = Utils.normalRelativeAngle(getVelocity()*Math.sin(getHeadingRadians()-aBearing)/bVel);
		return gunTurn;
	}
	public double getPredictiveShotAngleShooting(ScannedRobotEvent e){
		double bVel=20.0-(3.0*firePower);
		double absoluteBearing=getHeadingRadians()+e.getBearingRadians();
		// Linear lead without asin: lateral speed over bullet speed, so an enemy at 8 px/tick
		// moving at right angles, with power 2.5 (speed 12.5), gives a 0.64 rad lead.
		double gunTurn = Utils.normalRelativeAngle(e.getVelocity()*Math.sin(e.getHeadingRadians()-absoluteBearing)/bVel);
		return gunTurn;
	}
	
	public void paintVector(Vector v,Color c){
		Graphics g = getGraphics();
		g.setColor(c);
		g.drawLine((int)v.getOriginalX(),(int)v.getOriginalY(),(int)v.getFinishX(),(int)v.getFinishY());
	}
	public void paintVectorString(Vector v){
		Graphics g = getGraphics();
		g.setColor(Color.blue);
	}
	public void paintDot(int x, int y,Color c){
		Graphics g = getGraphics();
		g.setColor(c);
		g.fillOval(x,y,8,8);
	}

	public double retrieveX(ScannedRobotEvent e){
		double edir=getHeadingRadians()+e.getBearingRadians();
		// Robocode measures angles clockwise from north, so x uses sin and y uses cos.
		double X=getX() + Math.sin(edir) * e.getDistance();
		return X;
	}
	public double retrieveY(ScannedRobotEvent e){
		double edir=getHeadingRadians()+e.getBearingRadians();
		double Y=getY() + Math.cos(edir) * e.getDistance();
		return Y;
	}
	public double enemyDirection(ScannedRobotEvent e){
		double completeAngle = getHeading()+e.getBearing();
		return Math.toRadians(makePositive(completeAngle));
	}
	public double makePositive(double a){
		// Wraps degrees into [0,360), e.g. -30 gives 330 and 725 gives 5.
		return  a-(360*Math.floor(a/360));
	}
	public void onHitByBullet(HitByBulletEvent e){
		// Every arc loses 0.1 before the struck arc gains 1, so older danger fades as new hits
		// arrive.
		lowerStatus(arcRemovalRate);
		// Before any wave this round there is no wave to blame: NaN matches no arc.
		double midAngle=upcomingWave==null?Double.NaN:upcomingWave.getAngleToMiddle();
		// The enemy gains energy when its bullet hits; adding that bonus keeps the gain from
		// hiding its next firing drop.
		enemyLastEnergy+=Rules.getBulletHitBonus(e.getPower());
		Arc a=getArcByAngle(midAngle);
		if(a==null){
			out.println("Error: Arc a = null");
		}
		else{
			a.heightenStatus(1);
		}
	}
	public Arc getArcByAngle(double d){
		for(int i=0;i<arcArray.size();i++){
			Arc a = arcArray.get(i);
			double aSpan = a.getSpan();
			// Each arc covers [pNum·span, pNum·span+span], because the sign is forced to -1 for
			// every start and the end is always start plus span; angle 0.04 falls in progression
			// 1, [0.03, 0.06]. Shared boundaries go to the lower arc, and angles outside [-0.75,
			// 0.75] or NaN return null.
			double aSpanBeginning=a.getArc();
			double aSpanBeginningSign=getSign(aSpanBeginning);
			if(aSpanBeginningSign>=0){
				aSpanBeginningSign=-1;
			}
			
			double aSpanEnd=aSpanBeginning+(-1*aSpanBeginningSign*aSpan);
			if(d<=aSpanEnd && d>=aSpanBeginning){
				return a;
			}
		}
		out.println("error");
		return null;
	}
	public void lowerStatus(double d){
		for(int i=0;i<arcArray.size();i++){
			Arc a =arcArray.get(i);
			// Only arcs at or above the step are lowered, so a status never drops below zero.
			if(a.getStatus()>=d){
				a.lowerStatus(d);
			}
			// Indexes 0-2 and 48-49, and after the loop the middle index 25 (progression 0), are
			// set back to 2 on every call, whatever their history.
			if(i>arcArray.size()-3||i<3){
			 a.setStatus(2);
			}
		}arcArray.get((arcArray.size()/2)).setStatus(2);
	}
	public void onBulletHit(BulletHitEvent e){
		double bulletPower=e.getBullet().getPower();
		// Our bullet's damage lowers the enemy's energy; subtracting it here keeps that loss from
		// looking like a shot.
		enemyLastEnergy-=Rules.getBulletDamage(bulletPower);
		// An increase starts only below 2.6, so hits alone never push the power to 3 or beyond.
		if(firePower<2.6){
			firePower+=.4;
		}
	}
	public void onBulletMissed(BulletMissedEvent e){
		// Steps stop once the power is 0.2 or less, so the lowest value stays above 0.1, e.g. 0.25
		// drops to 0.15 and then stops.
		if(firePower>.2){
			firePower-=.1;
		}
	}
	public int getSign(double d){
		// d/|d| gives ±1; for 0 it is NaN, which Java casts to 0.
		return (int)(d/Math.abs(d));
	}
	/**
	 * 2D displacement from origin to finish; several methods also read the robot's current
	 * position, so their results depend on when they are called.
	 */
	public class Vector{
		double originX;
		double originY;
		double finishX;
		double finishY;
		double xChange;
		double yChange;
		double vectorS;
		public Vector(double oX, double oY,double fX, double fY){
			originX=oX;
			originY=oY;
			finishX=fX;
			finishY=fY;
			xChange=finishX-originX;
			yChange=finishY-originY;
		}
		public double getDistance(){
			// Distance from this robot, not from the vector's origin, to the finish point.
			double xDifference=finishX-getX();
			double yDifference=finishY-getY();
			double distance=Math.sqrt((xDifference*xDifference)+(yDifference*yDifference));
			return distance;
		}
		public double dotProduct(Vector v){
			double vx=v.getXChange()*xChange;
			double vy=v.getYChange()*yChange;
			return (vx+vy);
		}
		public double angleTo(Vector v){
			// This is the difference of two math angles (counter-clockwise from +x), normalized to
			// [-pi, pi).
			return Utils.normalRelativeAngle(Math.atan2(v.getYChange(),v.getXChange())-Math.atan2(getYChange(),getXChange()));
		}
		public Vector addTo(Vector v){
			return new Vector(originX,originY,originX+xChange+v.getXChange(),originY+yChange+v.getYChange());
		}
		public Vector scalarMultiply(double d){
			return new Vector(originX,originY,originX+(xChange*d),originY+(yChange*d));
		}
		public double getVectorStrength(){
			return vectorS;
		}
		public double getXChange(){
			return xChange;
		}
		public double getYChange(){
			return yChange;
		}
		public double getOriginalX(){
			return originX;
		}
		public double getOriginalY(){
			return originY;
		}
		public double getFinishX(){
			return finishX;
		}
		public double getFinishY(){
			return finishY;
		}
		public double getLength(){
			return Math.sqrt((xChange*xChange)+(yChange*yChange));
		}
		/**
		 * Turn from the robot's heading to the finish point, with a side effect on moveDirection:
		 * a target more than 90° off the front switches to driving backward and the bearing is
		 * then taken from the reversed heading, so a point straight behind gives π, switches to -1
		 * and returns 0. A reversed robot whose target is more than 90° off its back switches
		 * forward again but still returns the reversed-heading bearing.
		 */
		double getBearingRadians(){
			double b = absBearing()-getHeadingRadians();
			if(b>Math.PI){
				b-=2*Math.PI;
			}
			if(b<-Math.PI){
				b+=2*Math.PI;
			}
			if(moveDirection==1 && (b>Math.PI/2 || b<-Math.PI/2)){
				moveDirection*=-1;
			}
			if(moveDirection==-1){
				b = Utils.normalRelativeAngle(absBearing()-(getHeadingRadians()-Math.PI));
				if(b>Math.PI/2 || b<-Math.PI/2){
					moveDirection*=-1;
				}
			}
			lastTime=getTime();
			return b;
		}
		/**
		 * Compass bearing of the finish point from this robot, built from asin per quadrant, 0
		 * meaning north and growing clockwise; it returns 0 whenever either offset is zero.
		 */
		public double absBearing(){
			double x1=getX();
			double y1=getY();
			double x2=finishX;
			double y2=finishY;
			double xo = x2-x1;
			double yo = y2-y1;
			double h=getRange(x1,y1,x2,y2);
			if(xo>0 && yo>0){
				return Math.asin(xo/h);
			} 
			if(xo>0 && yo<0){
				return Math.PI - Math.asin(xo/h);
			} 
			if(xo<0 && yo<0){
				return Math.PI + Math.asin(-xo/h);
			} 
			if(xo<0 && yo>0){
				return 2*Math.PI - Math.asin(-xo/h);
			} 
			return 0;
		}
		public double getRange(double x1,double y1, double x2,double y2){
			double xo = x2-x1;
			double yo = y2-y1;
			double h = Math.sqrt(xo*xo + yo*yo);
			return h;	
		}
	}
	/**
	 * Circular enemy bullet front: (x,y) moves from the enemy's position along fDirection at
	 * bullet speed, so its distance from the origin is the wave's radius.
	 */
	public class Wave{
		double x,y;
		double lastTime;
		double waveVelocity;
		double vsquared;
		double vx,vy;
		double ex,ey;
		double originX;
		double originY;
		double fDirection;
		boolean isReversed;
		Arc predictiveArc;
		public Wave(double fireDirection,double firePower,double X,double Y){
			x=X;
			y=Y;
			if(getAngleToMiddle()<0){
				isReversed=true;
			}
			fDirection=fireDirection;
			waveVelocity=20-(3*firePower);
			vsquared=waveVelocity*waveVelocity;
			vx=(waveVelocity*Math.sin(fireDirection));
			vy=(waveVelocity*Math.cos(fireDirection));
			lastTime=getTime();
			originX=X;
			originY=Y;
			// Stores the arc that the enemy's lead estimate falls in; removeOldWaves reads it when
			// the wave passes.
			predictiveArc=getArcByAngle(getPredictiveShotAngle(lastScannedRobotEvent,firePower));
		}
		public Vector getUnitVelocityVector(){
			return new Vector(x,y,x+(vx/waveVelocity),y+(vy/waveVelocity));
		}
		public double getDistance(){
			double xDifference=x-getX();
			double yDifference=y-getY();
			double distance=Math.sqrt((xDifference*xDifference)+(yDifference*yDifference));
			return distance;
		}
		public double getAngleToMiddle(){
			Vector v = new Vector(originX,originY,x,y);
			Vector v1 = new Vector(originX,originY,getX(),getY());
			return v1.angleTo(v);
		}
		public Vector getEscapeVector(){
			// Groups arcs into runs: a low arc (status 0.5 or less) opens a range and each
			// following high arc raises its top; statuses 2,2,2,0,0,1 give ranges (0,3), (3,3) and
			// (4,5).
			NumRange currentNumRange=new NumRange(0,0);
			ArrayList<NumRange> groupingArray=new ArrayList<NumRange>();
			double statusCheck=arcArray.get(0).getStatus();
			for(int i=0;i<arcArray.size();i++){
				Arc a = arcArray.get(i);
				{
					double aX= getArcX(a);
					double aY= getArcY(a);
					paintDot((int)aX,(int)aY,getStatusColor(a));
					if(a.getStatus()>.5){
						currentNumRange.raiseHigh();
					}
					else{
						groupingArray.add(new NumRange(currentNumRange));
						currentNumRange=new NumRange(i,i);
					}
				}
			}groupingArray.add(currentNumRange);
		
			Vector targetVector = new Vector(getX(),getY(),getX(),getY());
			for(int i=0;i<groupingArray.size();i++){
				NumRange n = groupingArray.get(i);
				double aFX,aFY,aX,aY;
				// The median arc stands for the whole run, e.g. range (0,3) uses index
				// ceil(1.5)=2.
				Arc a = arcArray.get((int)n.getMedian());
				aFX=getArcFutureX(a);
				aFY=getArcFutureY(a);
				aX=getArcX(a);
				aY=getArcY(a);
				if(n.size()>1){
					paintDot((int)aX,(int)aY,Color.blue);
				}
				// Vector from this robot to where the arc will be when the wave reaches the
				// robot's distance.
				Vector v = new Vector(getX(),getY(),aFX,aFY);
				paintVector(v,Color.green);
				// Scaling by 10000/len² leaves a length of 10000/len, so nearer arcs push harder;
				// the max with 1 avoids dividing by zero.
				v=v.scalarMultiply(10000/Math.max(v.getLength()*v.getLength(),1));
				// Negating points the push away from the arc; the weight grows with status and run
				// size, so status 2 and size 3 multiply by -8, while a status-0 median adds
				// nothing.
				v=v.scalarMultiply(a.getStatus()*-1*(n.size()+1));
				targetVector=targetVector.addTo(v);
			}
			paintVector(targetVector,Color.red);
			double eX=retrieveX(lastScannedRobotEvent);
			double eY=retrieveY(lastScannedRobotEvent);
			Vector vector = new Vector(eX,eY,getX(),getY());
			
			// At most 8 px per tick for the ticks the wave needs to cover the remaining gap.
			double distanceTraversable=Rules.MAX_VELOCITY*(getRobotDistanceFromWave()/waveVelocity);
			// Sets the target's length to the smaller of its own length and that reach.
			targetVector=targetVector.scalarMultiply(1/targetVector.getLength()).scalarMultiply(Math.min(targetVector.getLength(),distanceTraversable));
			Vector vectorPredictive=(new Vector(eX,eY,targetVector.getFinishX(),targetVector.getFinishY()));
			// The enemy-to-target line is rescaled to the current enemy distance, so the move
			// keeps this robot on its present circle around the enemy; eVector is the step from
			// the robot to that point.
			vectorPredictive=vectorPredictive.scalarMultiply(1/vectorPredictive.getLength()).scalarMultiply(vector.getLength());
			double vx=vectorPredictive.getXChange()-vector.getXChange();
			double vy=vectorPredictive.getYChange()-vector.getYChange();
			Vector eVector = new Vector(getX(),getY(),getX()+vx,getY()+vy);
			
			paintVector(eVector,Color.orange);
			return eVector;
		}
		public Arc getPredictiveArc(){
			return predictiveArc;
		}
		public double getFutureX(){
			double time=getRobotDistanceFromOrigin()/waveVelocity;
			double x=(vx*time)+originX;
			return x;
		}
		public double getFutureY(){
			double time=getRobotDistanceFromOrigin()/waveVelocity;
			double y=(vy*time)+originY;
			return y;
		}
		/**
		 * Position of an arc on the current wave circle: the origin plus the arc's direction
		 * (fDirection plus its offset) times the radius, since waveVelocity cancels.
		 */
		public double getArcX(Arc a){
			double arcAngle=a.getArc();
			double totalDirection=fDirection+arcAngle;
			double axv=(waveVelocity*Math.sin(totalDirection));
			double time=getDistanceFromOrigin()/waveVelocity;
			double x=(axv*time)+originX;
			return x;
		}
		
		public double getArcY(Arc a){
			double arcAngle=a.getArc();
			double totalDirection=fDirection+arcAngle;
			double ayv=(waveVelocity*Math.cos(totalDirection));
			double time=getDistanceFromOrigin()/waveVelocity;
			double y=(ayv*time)+originY;
			return y;
		}
		/**
		 * Same as getArcX, but at a radius equal to this robot's distance from the origin, where
		 * the wave will be when it reaches the robot.
		 */
		public double getArcFutureX(Arc a){
			double arcAngle=a.getArc();
			double totalDirection=fDirection+arcAngle;
			double axv=(waveVelocity*Math.sin(totalDirection));
			double time=getRobotDistanceFromOrigin()/waveVelocity;
			double fX=(axv*time)+originX;
			return fX;
		}
		
		public double getArcFutureY(Arc a){
			double arcAngle=a.getArc();
			double totalDirection=fDirection+arcAngle;
			double ayv=(waveVelocity*Math.cos(totalDirection));
			double time=getRobotDistanceFromOrigin()/waveVelocity;
			double fY=(ayv*time)+originY;
			return fY;
		}
		/**
		 * Status 0 paints green, 1 yellow, and 2 or more red.
		 */
		public Color getStatusColor(Arc a){
			double as = a.getStatus();
			double green=Math.min((Math.max(0,2-as))*255,255);
			double red=Math.min((as)*255,255);
			return new Color((int)red,(int)green,0);
		}
		
		public void paint(Color c){
			Graphics g = getGraphics();
			g.setColor(c);
			double radius=getDistanceFromOrigin();
			// drawOval takes the top-left corner of the bounding box, so the circle is centred on
			// the origin.
			double circleBottomX=originX-radius;
			double circleBottomY=originY-radius;
			g.drawOval((int)circleBottomX,(int)circleBottomY,(int)(2*radius),(int)(2*radius));
		}
		/**
		 * True only when no wave in waveArray has a larger radius, i.e. for the wave that has
		 * travelled farthest.
		 */
		public boolean isUpcoming(){
			double radius=getDistanceFromOrigin();
			for(int i=0;i<waveArray.size();i++){
				double r2=waveArray.get(i).getDistanceFromOrigin();
				if(r2>radius){
					return false;
				}
			}
			return true;
		}
		/**
		 * Positive while the wave has not yet reached the robot.
		 */
		public double getRobotDistanceFromWave(){
			return getRobotDistanceFromOrigin()-getDistanceFromOrigin();
		}
		public double getDistanceFromOrigin(){
			double xChange=x-originX;
			double yChange=y-originY;
			return Math.sqrt((xChange*xChange)+(yChange*yChange));
		}
		public double getRobotDistanceFromOrigin(){
			double xChange=getX()-originX;
			double yChange=getY()-originY;
			return Math.sqrt((xChange*xChange)+(yChange*yChange));
		}
		/**
		 * Advances by the elapsed ticks, so skipped scans still put the front at its true radius.
		 * ex,ey is the robot's offset with its component along the velocity removed, scaled by v².
		 */
		public void move(){
			double changeInTime = getTime()-lastTime;
			x+=changeInTime*vx;
			y+=changeInTime*vy;
			double dx = getX()-x;
			double dy = getY()-y;
			double gamma= (vx*dx+vy*dy);
			ex=vsquared*dx-vx*gamma;
			ey=vsquared*dy-vy*gamma;
			lastTime=getTime();
		}
	}
	/**
	 * Inclusive index range of arcs; size is high minus low, so a one-arc range has size 0.
	 */
	public class NumRange{
		int low;
		int high;
		public NumRange(int l, int h){
			low=l;
			high=h;
		}
		public NumRange(NumRange n){
			low=n.getLow();
			high=n.getHigh();
		}
		public String toString(){
			return "low = " + low + " high = " + high;
		}
		public void raiseHigh(){
			high++;
		}
		public int getLow(){
			return low;
		}
		public int getHigh(){
			return high;
		}
		public int size(){
			return Math.abs(high-low);
		}
		public double getMedian(){
			return Math.ceil((high+low)*.5);
		}
	}
	/**
	 * One angular slice of a wave: progression number times span gives its offset from the firing
	 * direction, and status is its danger weight in getEscapeVector.
	 */
	public class Arc{
		double span;
		double status;
		int pNum;
		public Arc(double s,double initialStatus,int progressionNum){
			span=s;
			status=initialStatus;
			pNum=progressionNum;
		}
		public double getStatus(){
			return status;
		}
		public double getArc(){
			return pNum*span;
		}
		public double getSpan(){
			return span;
		}
		public int getProgressionNum(){
			return pNum;
		}
		public void setStatus(double d){
			status=d;
		}
		public void heightenStatus(double h){
			status+=h;
		}
		public void lowerStatus(double l){
			status-=l;
		}
	}
	
	/**
	 * Snapshot of the enemy when a shot was fired; once the bullet's flight time has passed,
	 * update records where the enemy had moved.
	 */
	public class EnemyMove{
		double eHeading;
		double eVelocity;
		double eSector;
		double eDistance;
		double xChange;
		double yChange;
		double oldRobotX;
		double oldRobotY;
		double newRobotX;
		double newRobotY;
		double timeForBulletToReachEnemy;
		double fireTime;
		boolean hasUpdated=false;
		public EnemyMove(double h,double v,double s, ScannedRobotEvent e){
			eHeading=h;
			eVelocity=v;
			eSector=s;
			eDistance=e.getDistance();
			oldRobotX=retrieveX(e);
			oldRobotY=retrieveY(e);
			// Flight time in ticks at the firePower current when the record is made, e.g. 300 px
			// at power 2.5 takes 24 ticks.
			timeForBulletToReachEnemy=e.getDistance()/(20-(3*firePower));
			fireTime=getTime();
		}
		public void update(ScannedRobotEvent e){
			// hasUpdated fixes the displacement at its first measurement; later scans do not
			// change it.
			if(getTime()-fireTime>timeForBulletToReachEnemy && !hasUpdated){
				hasUpdated=true;
				newRobotX=retrieveX(e);
				newRobotY=retrieveY(e);
				xChange=newRobotX-oldRobotX;
				yChange=newRobotY-oldRobotY;
			}
		}
		public double getAge(){
			return getTime()-fireTime;
		}
		public double getDistance(){
			return eDistance;
		}
		public double getHeading(){
			return eHeading;
		}
		public double getVelocity(){
			return eVelocity;
		}
		public double getSector(){
			return eSector;
		}
		public double getXChange(){
			return xChange;
		}
		public double getYChange(){
			return yChange;
		}
		/**
		 * Moves match only in the same sector, with sign-adjusted headings less than 90° apart and
		 * distances less than 100 px apart. A zero velocity takes the last known direction so
		 * getSign never returns 0; heading 90 gives 90 going forward and -90 going backward.
		 */
		public boolean matches( EnemyMove e){
				if(e.getSector()==eSector){
					double eV = e.getVelocity();
					double oV = getVelocity();
					if(eV==0){ 
						eV=oldEnemyVelocity;
					}
					if(oV==0){
						oV=oldEnemyVelocity;
					}
					double eTH = e.getHeading()*getSign(eV);
					double tH = getHeading()*getSign(oV);
					if(tH-headingToleranceDegree<eTH && tH+headingToleranceDegree>eTH){
						if(e.getDistance()-distanceTolerance<eDistance && e.getDistance()+distanceTolerance>eDistance){
							return true;
						}
					}
				}
				return false;
		}		
	}
}
