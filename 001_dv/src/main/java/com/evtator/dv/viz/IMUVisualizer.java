/*
 * Animates a 3D box that shows IMU orientation taken from gyroscope samples, along with three bars
 * placed by the averaged accelerometer reading. paintPackage integrates each sample's angular rate
 * into orientation and averages gyro, acceleration and temperature over the packet. It can also
 * ease orientation back toward identity, and it then moves the scene nodes. copyToOnScreenCanvas
 * renders the scene to a snapshot, draws it, and publishes the averages through read-only
 * properties.
 */
package com.evtator.dv.viz;

import com.evtator.dv.data.IMU;
import com.evtator.dv.data.IMUPacket;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.DrawMode;
import javafx.scene.transform.Translate;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public class IMUVisualizer extends Visualizer<IMUPacket> {
	/**
	 * When true, each painted packet removes DRIFT_FACTOR of the current rotation angle.
	 */
	public final SimpleBooleanProperty driftToIdentityProperty = new SimpleBooleanProperty(true);

	/**
	 * These exported values are set only in copyToOnScreenCanvas, so they trail the fields until
	 * the next copy.
	 */
	private final ReadOnlyObjectWrapper<Point3D> accProp = new ReadOnlyObjectWrapper<>(new Point3D(0, 0, 0));
	private final ReadOnlyObjectWrapper<Point3D> gyroProp = new ReadOnlyObjectWrapper<>(new Point3D(0, 0, 0));
	private final ReadOnlyDoubleWrapper tempProp = new ReadOnlyDoubleWrapper();

	/**
	 * Share of the angle removed per packet: a 90° orientation becomes 89.55°.
	 */
	private static final double DRIFT_FACTOR = 0.005;

	private final Scene scene;
	private Box imuBox;
	private Box xAccelLine, yAccelLine, zAccelLine;

	/**
	 * Guards both paint paths, so nothing touches the scene nodes before the constructor has built
	 * them.
	 */
	private boolean sceneConstructed = false;

	/**
	 * -1 means no sample has been seen yet; the first packet seeds it with its own first
	 * timestamp, so that sample adds no rotation.
	 */
	private long lastTimestamp = -1;
	/**
	 * Persists across packets, unlike the averages below, which are rebuilt for each packet.
	 */
	private Rotation orientation = Rotation.IDENTITY;
	private double xAcc, yAcc, zAcc;
	/**
	 * Averages of the raw gyroscope readings, left unconverted rather than in rad/s.
	 */
	private double xAvgGyro, yAvgGyro, zAvgGyro;
	private double temperature;

	public IMUVisualizer(final String name, final int width, final int height, final Canvas onscreenCanvas,
		final String ip, final int port, final String compression) {
		super(name, width, height, onscreenCanvas, ip, port, Type.IMU, compression);

		scene = createScene();

		sceneConstructed = true;
	}

	private Scene createScene() {
		imuBox = new Box(3, 2, 1);
		imuBox.setMaterial(new PhongMaterial(Color.RED));
		imuBox.setDrawMode(DrawMode.FILL);

		// Each bar is a thin box whose long side lies on one axis: x, y and z in turn.
		xAccelLine = new Box(4, 0.05, 0.05);
		xAccelLine.setMaterial(new PhongMaterial(Color.YELLOW));
		xAccelLine.setDrawMode(DrawMode.FILL);

		yAccelLine = new Box(0.05, 3, 0.05);
		yAccelLine.setMaterial(new PhongMaterial(Color.YELLOW));
		yAccelLine.setDrawMode(DrawMode.FILL);

		zAccelLine = new Box(0.05, 0.05, 2);
		zAccelLine.setMaterial(new PhongMaterial(Color.YELLOW));
		zAccelLine.setDrawMode(DrawMode.FILL);

		final PerspectiveCamera camera = new PerspectiveCamera(true);
		// Moves the camera 10 units back along z so the origin, where the box sits, is in view.
		camera.getTransforms().addAll(new Translate(0, 0, -10));

		final Group root = new Group();
		root.getChildren().add(camera);
		root.getChildren().add(xAccelLine);
		root.getChildren().add(yAccelLine);
		root.getChildren().add(zAccelLine);
		root.getChildren().add(imuBox);

		// The true argument enables a depth buffer, so the box and bars hide one another correctly
		// in 3D.
		final Scene scene = new Scene(root, width, height, true, SceneAntialiasing.BALANCED);
		scene.setFill(Color.BLACK);
		scene.setCamera(camera);

		return scene;
	}

	@Override
	protected void paintPackage(final IMUPacket packet) {
		if (!sceneConstructed) {
			return;
		}

		// An empty packet returns early, which also prevents a division by zero in the averages.
		if (packet.elementsLength() <= 0) {
			return;
		}

		// Only the very first packet seeds the timestamp; later packets measure from the last
		// sample of the previous packet.
		if (lastTimestamp < 0) {
			lastTimestamp = packet.elements(0).timestamp();
		}

		// All the data is integrated/averaged over the whole packet.
		temperature = 0;
		xAcc = 0;
		yAcc = 0;
		zAcc = 0;
		xAvgGyro = 0;
		yAvgGyro = 0;
		zAvgGyro = 0;

		for (int i = 0; i < packet.elementsLength(); i++) {
			// Update orientation.
			final IMU sample = packet.elements(i);

			// Elapsed time since last integration.
			final double elapsedTime = (sample.timestamp() - lastTimestamp) / 1e6;
			// The difference is divided by 1e6, so with microsecond timestamps elapsedTime is in
			// seconds, and rate × time gives the step angle in radians.
			lastTimestamp = sample.timestamp();

			// Convert to rad/s from °/s.
			final double gyroX = (sample.gyroscopeX() * Math.PI) / 180.0;
			final double gyroY = (sample.gyroscopeY() * Math.PI) / 180.0;
			final double gyroZ = (sample.gyroscopeZ() * Math.PI) / 180.0;

			final double gyroMagnitude = Math.sqrt((gyroX * gyroX) + (gyroY * gyroY) + (gyroZ * gyroZ)); // rad / s
			// A zero rate gives no axis to normalize, so that sample leaves orientation unchanged.
			// For example, 90 °/s about z (1.571 rad/s) over 0.01 s gives a 0.0157 rad step about
			// the unit z axis.
			if (gyroMagnitude > 0) {
				// Apply rotation.
				final Rotation current = new Rotation(new Vector3D(gyroX / gyroMagnitude, gyroY / gyroMagnitude,
					gyroZ / gyroMagnitude), gyroMagnitude * elapsedTime, RotationConvention.VECTOR_OPERATOR);
				// applyTo composes the rotations so the new step acts after the accumulated
				// orientation.
				orientation = current.applyTo(orientation);
			}

			// Average all gyro/acc/temp data over this packet.
			xAvgGyro += sample.gyroscopeX();
			yAvgGyro += sample.gyroscopeY();
			zAvgGyro += sample.gyroscopeZ();

			xAcc += sample.accelerometerX();
			yAcc += sample.accelerometerY();
			zAcc += sample.accelerometerZ();

			temperature += sample.temperature();
		}

		// Divide by elements/packet length to get the average gyro/acc/temp over
		// this packet.
		xAvgGyro /= packet.elementsLength();
		yAvgGyro /= packet.elementsLength();
		zAvgGyro /= packet.elementsLength();

		xAcc /= packet.elementsLength();
		yAcc /= packet.elementsLength();
		zAcc /= packet.elementsLength();

		temperature /= packet.elementsLength();

		if (driftToIdentityProperty.get()) {
			// Drift slowly back to identity. Counter-rotate to do so.
			final Vector3D rotationAxis = orientation.getAxis(RotationConvention.VECTOR_OPERATOR);
			final double rotationAngle = orientation.getAngle();

			// A counter-rotation about the same axis scales the angle by 1 − DRIFT_FACTOR, so the
			// orientation decays toward identity over successive packets.
			final Rotation current = new Rotation(rotationAxis, -rotationAngle * DRIFT_FACTOR,
				RotationConvention.VECTOR_OPERATOR);
			orientation = current.applyTo(orientation);
		}

		// Update object rotations.
		setObjectRotations();

		// Update accelerometer lines.
		translateAccelerometerLines();
	}

	private void setObjectRotations() {
		final Vector3D rotationAxis = orientation.getAxis(RotationConvention.VECTOR_OPERATOR);
		// JavaFX setRotate takes degrees, while Rotation returns radians.
		final double rotationAngle = (orientation.getAngle() * 180.0) / Math.PI; // To degrees.

		final Point3D rotationAxisFX = new Point3D(rotationAxis.getX(), rotationAxis.getY(), rotationAxis.getZ());

		// All four nodes get the same axis and angle, so the bars turn together with the box.
		imuBox.setRotationAxis(rotationAxisFX);
		imuBox.setRotate(rotationAngle);

		xAccelLine.setRotationAxis(rotationAxisFX);
		xAccelLine.setRotate(rotationAngle);

		yAccelLine.setRotationAxis(rotationAxisFX);
		yAccelLine.setRotate(rotationAngle);

		zAccelLine.setRotationAxis(rotationAxisFX);
		zAccelLine.setRotate(rotationAngle);
	}

	private void setTranslate(final Box box, final double x, final double y, final double z) {
		box.setTranslateX(x);
		box.setTranslateY(y);
		box.setTranslateZ(z);
	}

	private void translateAccelerometerLines() {
		// Accelerometer line is relative to the orientation of the object, so start
		// from there and transform to real world vector.
		final Vector3D accLinePosX = orientation.applyTo(new Vector3D(-xAcc, 0, 0));
		final Vector3D accLinePosY = orientation.applyTo(new Vector3D(0, -yAcc, 0));
		final Vector3D accLinePosZ = orientation.applyTo(new Vector3D(0, 0, -zAcc));

		setTranslate(xAccelLine, accLinePosX.getX(), accLinePosX.getY(), accLinePosX.getZ());
		setTranslate(yAccelLine, accLinePosY.getX(), accLinePosY.getY(), accLinePosY.getZ());
		setTranslate(zAccelLine, accLinePosZ.getX(), accLinePosZ.getY(), accLinePosZ.getZ());
	}

	@Override
	protected void copyToOnScreenCanvas(final Canvas onscreenCanvas) {
		if (!sceneConstructed) {
			return;
		}

		// Passing null lets snapshot allocate a new image sized to the scene on each call.
		final WritableImage outputImage = scene.snapshot(null);
		onscreenCanvas.getGraphicsContext2D().drawImage(outputImage, 0, 0);

		// Set exported properties with current values.
		accProp.set(new Point3D(xAcc, yAcc, zAcc));
		gyroProp.set(new Point3D(xAvgGyro, yAvgGyro, zAvgGyro));
		tempProp.set(temperature);
	}

	@Override
	protected void nextFrame() {
		// Do nothing for now.
	}

	public void resetOrientation() {
		// The box turns back only when the next packet is painted, because that is where the node
		// rotations are rebuilt.
		orientation = Rotation.IDENTITY;
	}

	/**
	 * Callers can observe these values but cannot set them.
	 */
	public ReadOnlyObjectProperty<Point3D> accProperty() {
		return accProp.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<Point3D> gyroProperty() {
		return gyroProp.getReadOnlyProperty();
	}

	public ReadOnlyDoubleProperty tempProperty() {
		return tempProp.getReadOnlyProperty();
	}
}
