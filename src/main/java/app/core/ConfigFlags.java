package app.core;

/** The phenotype configuration flags. */
public interface ConfigFlags {
}
