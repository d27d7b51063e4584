/*
 * Stores objects with Java serialization, one file per class named by its fully qualified name, so
 * each save replaces the last one of that class.
 */
package com.util;

import com.lanlevan.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable object per class in a file of the app's files dir, named after the class.
 */
public class ObjectPrefs {

	private static File file(Class<?> type) {
		return new File(AppApplication.getInstance().getFilesDir(), type.getName());
	}

	public static void saveObject(Object object) {
		// The file follows the runtime class, so a subclass object is saved under the subclass's
		// name.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(object.getClass())))) {
			out.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Nothing stored, or a form the class no longer reads, gives a new instance.
	public static <T> T loadObject(Class<T> type) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(type)))) {
			return type.cast(in.readObject());
		} catch (Exception e) {
			try {
				// Needs an accessible no-argument constructor; otherwise the failure is rethrown
				// unchecked.
				return type.newInstance();
			} catch (ReflectiveOperationException e2) {
				throw new RuntimeException(e2);
			}
		}
	}
}
